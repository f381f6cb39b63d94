/*
 * Centers a check box's left drawable and its text as one block by shifting the canvas before the
 * normal drawing runs. The width of the block is worked out fresh on every draw, so changes to the
 * text or drawable are picked up.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box whose left drawable and text are drawn together in the middle of the box.
 */
public class DrawableCenterCheckBox extends AppCompatCheckBox {

    public DrawableCenterCheckBox(Context context) {
        super(context);
    }

    public DrawableCenterCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        // With no left drawable the box is drawn unshifted.
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            // Example: text 100 px, drawable 40 px, padding 10 px give a block of 150 px, and a
            // 300 px wide box shifts it by (300 - 150) / 2 = 75 px.
            float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
