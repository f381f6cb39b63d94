/*
 * Vertical picker with one text row per item, padded by a blank row above and below so that the
 * first and last items can reach the middle of its three visible rows. Scroll position maps
 * straight to selection: scrollY = index * itemHeight puts item index in the middle row. After a
 * touch ends, a check polls the scroll position until it stops changing, then snaps to the nearest
 * row and reports it.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: three rows are visible and the middle one is the selection. After a scroll it
 * snaps to the nearest row and reports it to the listener.
 */
public class WheelView extends ScrollView {

    /**
     * A class with an empty default rather than an interface, so a caller overrides only
     * onSelected.
     */
    public static class OnWheelViewListener {
        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
        }
    }

    /**
     * Blank rows added at each end of the list.
     */
    private static final int OFFSET = 1;

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    private int textSize = 20;
    private int itemHeight;
    private int selectedIndex;
    private OnWheelViewListener onWheelViewListener;
    /**
     * -1 when no stop check is running.
     */
    private int lastScrollY = -1;

    private final Runnable scrollStopCheck = new Runnable() {
        @Override
        public void run() {
            // Still moving: it polls again after 50 ms, and it reports only after two readings in
            // a row match.
            if (lastScrollY != getScrollY()) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            lastScrollY = -1;
            if (itemHeight == 0 || items.isEmpty()) return;
            // Example: itemHeight 88 and scrollY 130 give 130 / 88 = 1.48, which rounds to row 1
            // and snaps to scrollY 88.
            int index = Math.round(getScrollY() / (float) itemHeight);
            index = Math.max(0, Math.min(items.size() - 1, index));
            smoothScrollTo(0, index * itemHeight);
            select(index, true);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // A ScrollView holds a single child, so all rows go in this one LinearLayout.
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * Existing rows change text size, but itemHeight is only recomputed in setItems.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public void setItems(List<String> list) {
        setItems(list, null);
    }

    /** Shows the list with the given item in the middle, without reporting it. */
    public void setItems(List<String> list, String selected) {
        // The list is copied, so later changes to the caller's list do not reach the wheel.
        items = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        views.removeAllViews();
        // Example: textSize 20 at density 3 gives 20 * 2.2 * 3 = 132 px per row.
        itemHeight = (int) (textSize * 2.2f * getResources().getDisplayMetrics().density);
        for (int i = 0; i < OFFSET; i++) views.addView(createView(""));
        for (String item : items) views.addView(createView(item));
        for (int i = 0; i < OFFSET; i++) views.addView(createView(""));
        setMinimumHeight(itemHeight * (OFFSET * 2 + 1));
        // An unknown selected item gives indexOf -1, which falls back to the first item.
        int index = selected == null ? 0 : Math.max(0, items.indexOf(selected));
        moveTo(index);
    }

    /** Moves the wheel to the item and reports it as a selection that the user did not make. */
    public void setSelectedItem(String item) {
        int index = items.indexOf(item);
        if (index < 0) return;
        moveTo(index);
        select(index, false);
    }

    /**
     * Sets the selection right away but defers the scroll until after the next layout, since
     * before the rows are measured ScrollView would clamp the scroll to 0.
     */
    private void moveTo(final int index) {
        selectedIndex = index;
        refreshColors();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, index * itemHeight);
            }
        });
    }

    /**
     * items.get throws on an index outside the list, so callers pass only clamped or found
     * indexes.
     */
    private void select(int index, boolean isUserScroll) {
        selectedIndex = index;
        refreshColors();
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(isUserScroll, index, items.get(index));
        }
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Child i shows item i - OFFSET, so the blank rows never match the selection and always get
     * the plain color.
     */
    private void refreshColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i - OFFSET == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly three rows once itemHeight is known, whatever the layout
        // asked for.
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The stop check starts only when the finger lifts, since a scroll can keep coasting after
        // that.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(scrollStopCheck);
            lastScrollY = getScrollY();
            postDelayed(scrollStopCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Divides the fling speed by 3 so that a flick travels over fewer rows; -3000 becomes
        // -1000.
        super.fling(velocityY / 3);
    }
}
