/*
 * A CardView that lets the parent measure it normally, then sets its height equal to the measured
 * width.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {

    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is replaced after super.onMeasure, so any height constraint from the layout
        // is ignored.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
