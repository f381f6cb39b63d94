/*
 * A single-choice list. fillOptions rebuilds one row per OptionsItem, with this view as each row's
 * click handler. onClick checks the clicked row's radio button and activates its text while
 * clearing all other rows, then reports the row index.
 */
package com.quadavan.hiyd.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.bean.OptionsItem;

import java.util.List;

/**
 * 单选选项
 */
public class SelectOptionView extends LinearLayout implements View.OnClickListener {

    private SelectOptionViewOnClickListener onClickListener;

    public SelectOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fillOptions(List<OptionsItem> options, SelectOptionViewOnClickListener l) {
        onClickListener = l;
        removeAllViews();
        // Null or empty input leaves the view empty, though the new listener is still kept.
        if (options == null || options.isEmpty()) {
            return;
        }

        for (int i = 0; i < options.size(); i++) {
            OptionsItem o = options.get(i);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.welcome_item_option, this, false);
            // The option id becomes the row's view id, which is how onClick finds the clicked row;
            // rows sharing an id would all be checked and each reported.
            v.setId(o.id);
            v.setOnClickListener(this);
            TextView textView = (TextView) v.findViewById(R.id.option);
            textView.setText(o.item);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0, len = getChildCount(); i < len; i++) {
            View vi = getChildAt(i);
            TextView textView = (TextView) vi.findViewById(R.id.option);
            RadioButton radioButton = (RadioButton) vi.findViewById(R.id.radio_button);
            if (vi.getId() == v.getId()) {
                radioButton.setChecked(true);
                textView.setActivated(true);
                if (onClickListener != null) {
                    // i is the child index, which equals the option's index in the list given to
                    // fillOptions, because rows are added in order after removeAllViews.
                    onClickListener.onClick(i, v);
                }
            } else {
                radioButton.setChecked(false);
                textView.setActivated(false);
            }
        }

    }


    public interface SelectOptionViewOnClickListener {
        void onClick(int i, View v);
    }


}
