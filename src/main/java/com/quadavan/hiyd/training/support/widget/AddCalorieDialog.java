/*
 * A centered, title-less dialog that collects an exercise name and a calorie count. When the
 * commit button is tapped it checks both values and, if they pass, hands a new CalorieItem to the
 * host given through setHost. The host reference is cleared when the dialog leaves its window, so
 * setHost has to be called again before the dialog is reused.
 */
package com.quadavan.hiyd.training.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.CalorieItem;
import com.quadavan.hiyd.training.framework.view.IAddFireView;
import com.quadavan.library.util.NumberUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

public class AddCalorieDialog extends Dialog {

    TextView title_input;
    TextView calorie_input;
    View commit;
    /**
     * Receives the checked item on commit. It is cleared in onDetachedFromWindow.
     */
    IAddFireView mHost;

    public AddCalorieDialog(@NonNull Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.training_layout_myfire_addfor_define,null);
        this.setContentView(view, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        title_input = view.findViewById(R.id.title_input);
        calorie_input = view.findViewById(R.id.calorie_input);
        commit = view.findViewById(R.id.commit);

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalorieItem item = new CalorieItem();
                // The parse is given 0 as its fallback value, so input that yields 0 is caught by
                // the calorie check below.
                item.calorie = NumberUtils.parseInt(calorie_input.getEditableText().toString(),0);
                item.exerciseName = title_input.getEditableText().toString();

                // The checks run in order and only the first failure shows a toast. For example, a
                // calorie of 0 together with an empty name reports only the calorie problem. A
                // name of 9 characters is rejected and one of 8 is accepted.
                if(item.calorie < 1){
                    ToastUtils.showToast("请正确填写卡路里.");
                }else if(TextUtils.isEmpty(item.exerciseName)){
                    ToastUtils.showToast("不能为空.");
                }else if(item.exerciseName.length() > 8 ){
                    ToastUtils.showToast("已超过字符数限制.");
                } else {
                    // The dialog does not dismiss itself here. Closing it is left to the host.
                    mHost.commitCalorie(item);
                }
            }
        });

        // The window attributes are changed in place to center the dialog at full screen width
        // with a height that wraps its content.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = UIUtils.screenWidth;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void openPop(){
        this.show();
    }

    public void setHost(IAddFireView host) {
        this.mHost = host;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHost = null;

    }
}
