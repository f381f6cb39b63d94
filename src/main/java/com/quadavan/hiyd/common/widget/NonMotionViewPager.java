/*
 * ViewPager that never takes touches. It refuses to intercept, so the pages' own views still get
 * their events, and its own touch handling consumes nothing, so no drag ever scrolls a page.
 */
package com.quadavan.hiyd.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that does not page by swiping; the pages change only through setCurrentItem.
 */
public class NonMotionViewPager extends ViewPager {

    public NonMotionViewPager(Context context) {
        super(context);
    }

    public NonMotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
