/*
 * FrameLayout that builds one child per adapter position, up to limit, and places the children
 * left to right from the left padding. Each child is offset by the previous card's measured width
 * plus divider; a negative divider overlaps them, and later cards draw over earlier ones. Changing
 * the adapter or the limit rebuilds all children, while changing the divider only measures and
 * lays out again.
 */
package com.quadavan.hiyd.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lays its adapter's views in a row like a hand of cards: each card starts one card width plus the
 * divider after the one before (a negative divider makes them overlap), at most limit cards.
 */
public class PokerView extends FrameLayout {

    private Adapter adapter;
    private int divider;
    private int limit = Integer.MAX_VALUE;

    public PokerView(Context context) {
        super(context);
    }

    public PokerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // A limit of zero or below gives a count of zero, so no cards are added.
        int count = Math.min(adapter.getCount(), limit);
        for (int i = 0; i < count; i++) {
            View card = adapter.getView(this, i);
            ViewGroup.LayoutParams params = card.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addView(card, params);
        }
    }

    public void setDivider(int divider) {
        this.divider = divider;
        requestLayout();
    }

    public void setLimit(int limit) {
        this.limit = limit;
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The divider counts only between cards: three 40 px cards with divider -10 and no
            // padding need 40 + 30 + 30 = 100 px, and onLayout puts them at x 0, 30 and 60.
            width += child.getMeasuredWidth() + (i > 0 ? divider : 0);
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize caps the wanted size at an AT_MOST limit and takes the given size outright
        // under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w + divider;
        }
    }

    public abstract static class Adapter {
        public abstract int getCount();

        public abstract View getView(ViewGroup parent, int position);
    }
}
