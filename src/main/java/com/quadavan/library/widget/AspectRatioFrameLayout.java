/*
 * Forces a 16:9 height during measurement when type is 0, then lets FrameLayout measure its
 * children with that exact height. setType requests a new layout at once.
 */
package com.quadavan.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height follows its width at 16:9 (type 0, the default); type -1 leaves the
 * size as the parent measures it.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private int type;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any type other than 0 skips the adjustment.
        if (type == 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 gives round(607.5) = 608 pixels. The height is passed
            // as EXACTLY so children see a fixed height, and the width spec passes through
            // unchanged.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(width * 9f / 16f), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
