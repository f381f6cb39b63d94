/*
 * A calendar day cell: a day-number text with a background that marks its training state, and a
 * small badge label. Both constructors inflate the same layout into this view and look up the two
 * text views.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.hiyd.R;

public class DayView extends RelativeLayout {
    public TextView textView;
    public TextView indicator;
    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public DayView(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Inflates with this view as the root, so the layout's children become this view's
        // children.
        LayoutInflater. from(getContext()).inflate(R.layout.item_calendar_day, this);
        textView = findViewById(R.id.textView);
        indicator = findViewById(R.id.indicator);
    }

    public void setText(String day){
        textView.setText(day);
    }
    /**
     * 表示有训练要做
     */
    public void setHaveTraining(){
        textView.setBackgroundResource(R.drawable.shape_calendar_day_have_training);
    }

    /**
     * 表示训练已经做了
     */
    public void setTrained(){
        textView.setBackgroundResource(R.drawable.shape_calendar_day_trained);
    }

    public void setRest(){
        // Nothing here hides the badge again apart from setIndicatorVisible, so a reused cell
        // keeps it until that is called.
        indicator.setVisibility(VISIBLE);
        indicator.setText("休");
        indicator.setBackgroundResource(R.drawable.shape_calendar_indicator_red);
    }

    public void setSoothing(){
        indicator.setVisibility(VISIBLE);
        indicator.setText("舒");
        indicator.setBackgroundResource(R.drawable.shape_calendar_indicator_blue);
    }

    public void setNoTraining(){
        // Resource id 0 removes the background.
        textView.setBackgroundResource(0);
    }

    public void setIndicatorVisible(int visible){
        indicator.setVisibility(visible);
    }
}
