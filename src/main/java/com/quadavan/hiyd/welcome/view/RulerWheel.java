package com.quadavan.hiyd.welcome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal ruler picker: one tick a value, a longer tick and its label every tenth value, the
 * selected value under the centre line. Drag or fling it; it settles on the nearest tick.
 */
public class RulerWheel extends View {

    public interface OnWheelScrollListener<T> {
        void onChanged(RulerWheel wheel, T oldValue, T newValue);

        void onScrollingStarted(RulerWheel wheel);

        void onScrollingFinished(RulerWheel wheel);
    }

    private List<String> data = new ArrayList<>();
    private int selected;
    // Pixel distance the ticks are moved off the selected one, while dragging or flinging
    private float offset;
    private float lastX;
    private final float tickSpace;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private boolean flinging;
    private OnWheelScrollListener<String> listener;

    public RulerWheel(Context context) {
        this(context, null);
    }

    public RulerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpace = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(context);
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setScrollingListener(OnWheelScrollListener<String> listener) {
        this.listener = listener;
    }

    /**
     * A value not in the data leaves the selection where it was.
     */
    public void setSelectedValue(String value) {
        int index = data.indexOf(value);
        if (index >= 0) {
            scroller.forceFinished(true);
            flinging = false;
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public String getSelectedValue() {
        return data.isEmpty() ? null : data.get(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        int h = getHeight();
        int half = (int) (cx / tickSpace) + 2;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(tickSpace / 6);
        for (int i = Math.max(0, selected - half); i < Math.min(data.size(), selected + half); i++) {
            float x = cx + (i - selected) * tickSpace + offset;
            boolean major = i % 10 == 0;
            canvas.drawLine(x, 0, x, major ? h / 2f : h / 4f, paint);
            if (major) {
                canvas.drawText(data.get(i), x, h - paint.descent(), paint);
            }
        }
        paint.setColor(0xFFFF6E40);
        paint.setStrokeWidth(tickSpace / 4);
        canvas.drawLine(cx, 0, cx, h * 0.6f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                flinging = false;
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getX() - lastX);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int vx = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastX = 0;
                if (Math.abs(vx) > tickSpace * 5) {
                    flinging = true;
                    scroller.fling(0, 0, vx, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!flinging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            moveBy(scroller.getCurrX() - lastX);
            lastX = scroller.getCurrX();
            postInvalidateOnAnimation();
        } else {
            settle();
        }
    }

    // Moves the ticks by dx pixels, stepping the selection each whole tick passed
    private void moveBy(float dx) {
        String old = getSelectedValue();
        offset += dx;
        while (offset <= -tickSpace / 2 && selected < data.size() - 1) {
            selected++;
            offset += tickSpace;
        }
        while (offset >= tickSpace / 2 && selected > 0) {
            selected--;
            offset -= tickSpace;
        }
        if ((selected == 0 && offset > 0) || (selected == data.size() - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        if (listener != null && !old.equals(getSelectedValue())) {
            listener.onChanged(this, old, getSelectedValue());
        }
        invalidate();
    }

    private void settle() {
        flinging = false;
        offset = 0;
        lastX = 0;
        invalidate();
        if (listener != null) {
            listener.onScrollingFinished(this);
        }
    }
}
