/*
 * Screen for entering a custom consumption entry: after the views are bound, bindData fills the
 * bubble view with a fixed list of activity names, and tapping one copies its text into sportTv.
 */
package com.quadavan.hiyd.training.activity;

import android.widget.EditText;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.training.view.BubbleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity(R.layout.training_activity_add_other_consume)
public class AddOtherConsumeActivity extends ToolbarBaseActivity {


    @ViewById
    BubbleView bubbleView;

    @ViewById
    EditText kaTv;

    @ViewById
    EditText sportTv;

    @AfterViews
    void bindData() {


        // Names are appended to the list field, so each bindData call adds all ten again.
        strings.add("变速跳神");
        strings.add("游泳");
        strings.add("长跑");
        strings.add("跳大神");
        strings.add("睡觉");
        strings.add("滚");
        strings.add("发呆");
        strings.add("嘿嘿嘿");
        strings.add("打拳");
        strings.add("斗牛");


        bubbleView.setTagList(strings);
        bubbleView.setOnItemClick(new BubbleView.ItemClick() {
            @Override
            public void onItemClick(int position, String item) {


                // Replaces whatever the user typed in sportTv; the position argument is not used.
                sportTv.setText(item);

            }
        });
    }

    /**
     * Initialized with the instance, so it exists before bindData runs even though it is declared
     * after it.
     */
    ArrayList<String> strings = new ArrayList<>();

}
