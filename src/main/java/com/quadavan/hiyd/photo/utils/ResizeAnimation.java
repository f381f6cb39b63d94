/*
 * Shrinks a view's height or width to zero by rewriting its layout params on every frame and
 * requesting a new layout. The start size is captured in initialize, which the animation framework
 * calls before the first frame. mIsPortrait from the shared ImageParameters picks the axis, both
 * there and on every frame.
 */
package com.quadavan.hiyd.photo.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Folds a cover view away: its height on an upright screen, its width on a turned one, from the
 * size it has when the animation starts down to nothing.
 */
public class ResizeAnimation extends Animation {

    private final View mView;
    private final ImageParameters mImageParameters;
    private int mStartSize;

    public ResizeAnimation(View view, ImageParameters imageParameters) {
        mView = view;
        mImageParameters = imageParameters;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // width and height are the size of the view the animation runs on, not read from mView;
        // the two should be the same view.
        mStartSize = mImageParameters.mIsPortrait ? height : width;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: a start of 300 at interpolatedTime 0.25 gives (int) (300 * 0.75) = 225, and at
        // 1 it reaches 0.
        int size = (int) (mStartSize * (1 - interpolatedTime));
        if (mImageParameters.mIsPortrait) {
            mView.getLayoutParams().height = size;
        } else {
            mView.getLayoutParams().width = size;
        }
        // Changing layout params alone does not resize the view; the new layout pass applies them.
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework the view's bounds change while the animation runs.
        return true;
    }
}
