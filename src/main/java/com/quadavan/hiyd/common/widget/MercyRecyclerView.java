/*
 * A RecyclerView that declines to intercept touch moves that are more horizontal than vertical,
 * leaving them to its child views.
 */
package com.quadavan.hiyd.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MercyRecyclerView extends RecyclerView {
    private PointF startP = new PointF();

    public MercyRecyclerView(Context context) {
        super(context, null);
    }

    public MercyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startP.set(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float dX = Math.abs(ev.getX() - startP.x);
                float dY = Math.abs(ev.getY() - startP.y);
                // The reference point moves with each event, so every move is judged by its own
                // step rather than by total distance from the down point.
                startP.set(ev.getX(), ev.getY());
                // There is no threshold: a step of 3 px across and 2 px down already declines.
                if (dX > dY) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
