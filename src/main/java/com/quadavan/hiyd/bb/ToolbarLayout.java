/*
 * Collapsing toolbar layout that tells an optional listener whether its scrims are shown, after
 * the superclass has applied the change.
 */
package com.quadavan.hiyd.bb;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ToolbarLayout extends CollapsingToolbarLayout {
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ToolbarLayout(Context context) {
        super(context);
    }

    public ToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, animate);
        // With no listener set, the change is applied but not reported.
        if (listener != null)
            listener.onShown(shown);
    }

    public static interface Listener {
        public void onShown(boolean isShow);
    }
}
