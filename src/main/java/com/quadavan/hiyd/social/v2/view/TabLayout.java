/*
 * Draws a row of text tabs, one per page of a ViewPager adapter, with a colored bar under the
 * selected tab that slides between tabs. setupWithViewPager creates the tab views and registers
 * this view as the pager's page-change listener. Page changes and layout passes both go through
 * setCurrent, which marks one tab selected, starts the bar animation and notifies the
 * OnTabSelectedListener. onLayout computes an equal slot width from the padded width and places
 * the bar, and anim reuses that width, so bar positions assume equal-width slots. Tapping an
 * unselected tab moves the pager; tapping the selected tab reports onTabClick instead.
 */
package com.quadavan.hiyd.social.v2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.library.util.UIUtils;

public class TabLayout extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Bar size in pixels, read in onLayout and anim, so new values apply only at the next layout
     * pass or animation.
     */
    private int indicatorWidth;
    private int indicatorHeight;
    /**
     * Bar bounds, created on the first layout; onDraw draws it and anim moves its left and right
     * edges.
     */
    private RectF indicator;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor;
    private int colorId;
    private ViewPager viewPager;
    private OnTabSelectedListener listener;
    /**
     * Width of one tab slot in pixels, set in onLayout; it stays 0 until a layout with children,
     * which puts every anim target at the left padding minus half the bar.
     */
    private int tabWidth;

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public void setIndicatorColor(int indicatorColor) {
        paint.setColor(indicatorColor);
        postInvalidate();
    }

    /**
     * Takes a color state list resource id that setupWithViewPager resolves for each tab, so call
     * this before setupWithViewPager.
     */
    public void setTextColor(int color) {
        this.colorId = color;
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(indicatorColor);

        // 30dp of horizontal padding on each side; onLayout and anim both account for it, so tab
        // slots start inside it.
        int padding = UIUtils.dip2px(30);

        setPadding(padding, 0, padding, 0);
        // A layout without a background skips onDraw, where the indicator is drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            indicator = new RectF();
        }

        if (getWidth() != 0 && getChildCount() > 0) {
            // Example: width 600px, 60px padding each side and 3 tabs give (600-60-60)/3 = 160px
            // slots; with a 40px bar, left = 80 + 60 - 20 = 120 and right = 160, centering the bar
            // under the first slot. Integer division drops any remainder.
            tabWidth = ((getWidth() - getPaddingLeft() - getPaddingRight()) / getChildCount());
            indicator.left = tabWidth / 2 + getPaddingLeft() - indicatorWidth / 2;
            // The bar sits on the bottom padding edge and extends upward by indicatorHeight.
            indicator.bottom = getHeight() - getPaddingBottom();
            indicator.top = indicator.bottom - indicatorHeight;
            indicator.right = indicator.left + indicatorWidth;
        }

        // Re-selecting the pager's item on each layout realigns the bar after size changes, and it
        // also fires onTabSelected and starts an animation on every layout pass.
        if (viewPager != null) {
            setCurrent(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(indicator, paint);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // The pager's adapter must already be set; one tab is added per page, titled from
        // getPageTitle.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tc = new TextView(getContext());
            // WRAP_CONTENT width with weight 1 shares the leftover width among the tabs; height is
            // fixed at 44dp.
            ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(44));
            ((LayoutParams) params).weight = 1;
            tc.setGravity(Gravity.CENTER);
            tc.setLayoutParams(params);
            tc.setText(adapter.getPageTitle(i));
            // The color state list lets setSelected in setCurrent switch each tab's text color.
            tc.setTextColor(getResources().getColorStateList(colorId));
            addView(tc);
            tc.setOnClickListener(this);
        }
        postInvalidate();
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap on the already selected tab is reported by index through onTabClick and leaves the
        // pager alone.
        if (v.isSelected()) {
            if (listener != null) {
                for (int i = 0; i < getChildCount(); i++) {
                    if (v.equals(getChildAt(i))) {
                        listener.onTabClick(i);
                        break;
                    }
                }
            }
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (v.equals(getChildAt(i))) {
                // Changing the pager item leads to onPageSelected and then setCurrent; the tab is
                // not marked selected here.
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * A position outside 0..childCount-1 deselects every tab and neither animates nor notifies.
     */
    public void setCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == position) {
                child.setSelected(true);
                anim(i);
                if (listener != null) {
                    listener.onTabSelected(i);
                }
            } else {
                child.setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
        void onTabClick(int position);
    }

    public void anim(int position) {
        // Slot center is the left padding plus (2*position+1) half slots; multiplying before
        // halving keeps the half of an odd slot width. Example: padding 60, tabWidth 160, position
        // 2 gives 60 + 5*160/2 = 460, so a 40px bar gets target left 440.
        int tagetHAlf = getPaddingLeft() + (position * 2 + 1) * tabWidth / 2;
        int target = tagetHAlf - indicatorWidth / 2;
        // Starts from the bar's current left, so each switch slides over 200 ms from wherever the
        // bar is.
        ValueAnimator animator = ValueAnimator.ofFloat(indicator.left, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicator.left = (float) animation.getAnimatedValue();
                // Right follows left so the bar keeps indicatorWidth throughout the slide.
                indicator.right = indicator.left + indicatorWidth;
                invalidate();
            }
        });
        animator.setDuration(200);
        animator.start();
    }
}
