/*
 * Measures itself and its children against one exact square side. That side comes from
 * getSquaredMeasureSpec, which other views can also call to square themselves.
 */
package com.quadavan.hiyd.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that is always square, as wide as the space allows and no taller.
 */
public class SquaredLayout extends RelativeLayout {

    public SquaredLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An exact spec for a square side: the smaller of the offered width and height, or the one
     * that is given when the other is left open.
     */
    public static int getSquaredMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // An open height sets no limit to use, so the width alone decides; when both are open this
        // branch still takes the width.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else {
            // Example: AT_MOST 1080 wide and EXACTLY 1500 high gives an exact 1080 side.
            size = Math.min(width, height);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = getSquaredMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        // The same exact spec on both axes makes RelativeLayout size itself to the square and lay
        // its children out inside it.
        super.onMeasure(spec, spec);
    }
}
