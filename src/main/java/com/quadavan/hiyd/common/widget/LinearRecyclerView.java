/*
 * A RecyclerView that reports every intercept-phase touch action to an optional listener and takes
 * over a gesture once it turns mostly horizontal.
 */
package com.quadavan.hiyd.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class LinearRecyclerView extends RecyclerView {
    private PointF startP = new PointF();

    public LinearRecyclerView(Context context) {
        super(context, null);
    }

    public LinearRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnEventListener onEventListener;

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    public interface OnEventListener {
        void onEvent(int action);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener sees each action before interception is decided, including moves the list
        // then claims.
        if (onEventListener != null) {
            onEventListener.onEvent(ev.getAction());
        }

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startP.set(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances run from the ACTION_DOWN point, not the previous move. A move of 60 px
                // across and 20 px down is intercepted; 40 px across is not, being under the 50 px
                // threshold.
                float dX = Math.abs(ev.getX() - startP.x);
                float dY = Math.abs(ev.getY() - startP.y);
                if (dX > dY && dX > 50) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


}
