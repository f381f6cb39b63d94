/*
 * Builds a discover-feed header with three parts: an ad carousel with a dot indicator, a
 * horizontal list of weekly masters and a mode tab strip. The view fields are bound by a subclass
 * after inflation, and that subclass then calls onAfterViews to create the adapters, so setAds and
 * setMaster only work after binding. The carousel auto-advances through a Handler that reposts
 * task; setAds and onAttachedToWindow start it, detaching stops it, and it pauses while a touch is
 * held. While the pager is dragged or settling, the linked pull-to-refresh layout is disabled so
 * horizontal swipes are not read as pulls.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.social.adapter.HotTopicListAdapter;
import com.quadavan.hiyd.social.adapter.ImageViewPagerAdapter;
import com.quadavan.hiyd.social.adapter.WeeklyMasterListAdapter;
import com.quadavan.hiyd.social.model.DiscoverResult;
import com.quadavan.hiyd.social.model.HotTopic;
import com.quadavan.hiyd.social.model.UserBean;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DiscoverHeaderView extends LinearLayout {

    /**
     * Assigned from the inflated layout just before onAfterViews runs, and null until then.
     */
    FrameLayout adLayout;
    ViewPager viewpager;
    Indicator indicator;
    View masterLayout;
    RecyclerView weeklyMasterRecyclerView;
    TabLayout modeTab;

    /**
     * Shared with the pager adapter as its data, and only cleared and refilled in place, so the
     * adapter always reads the current ads without being rebuilt.
     */
    private final ArrayList<DiscoverResult.AdsBean> ads = new ArrayList<>();
    private ImageViewPagerAdapter imageViewPagerAdapter;
    private WeeklyMasterListAdapter masterAdapter;
    private HotTopicListAdapter hotTopicAdapter;

    /**
     * Must be set before the pager first changes scroll state, because the page listener calls it
     * directly.
     */
    private PtrFrameLayout ptrFrameLayout;

    /**
     * The adapter built in onAfterViews takes this list, so setMaster refills it in place rather
     * than replacing it.
     */
    private ArrayList<HotTopic> topicList = new ArrayList<>();
    private ArrayList<UserBean> masterList = new ArrayList<>();

    public DiscoverHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        this.ptrFrameLayout = ptrFrameLayout;
    }

    /**
     * Runs once the views are bound and builds adapters over the shared lists, so later data
     * updates need only notifyDataSetChanged.
     */
    void onAfterViews() {
        imageViewPagerAdapter = new ImageViewPagerAdapter(ads);
        viewpager.setAdapter(imageViewPagerAdapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, so pull-to-refresh is re-enabled only
                // once the pager comes to rest.
                if (state == 0) {
                    ptrFrameLayout.setEnabled(true);
                } else {
                    ptrFrameLayout.setEnabled(false);
                }
            }
        });
        // The gap between dots is 5 scaled pixels, so at scaledDensity 3 it is 15 px.
        indicator.setDivider((int)(5f * getResources().getDisplayMetrics().scaledDensity));
        // The ad list is still empty here, so the indicator counts zero pages and makes itself
        // invisible until setAds links it again.
        indicator.setViewPager(viewpager);

        weeklyMasterRecyclerView.setNestedScrollingEnabled(false);
        masterAdapter = new WeeklyMasterListAdapter(masterList);
        weeklyMasterRecyclerView.setAdapter(masterAdapter);

    }

    /**
     * Replaces the carousel content, and a null or empty list hides the whole ad area. A non-empty
     * list refreshes the adapter, relinks the indicator so it recounts pages, and restarts
     * auto-play.
     */
    public void setAds(List<DiscoverResult.AdsBean> list) {
        if (ads == null) {
            return;
        }
        ads.clear();
        if (list == null || list.isEmpty()) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
            adLayout.requestLayout();
            ads.addAll(list);
            imageViewPagerAdapter.notifyDataSetChanged();
            indicator.setViewPager(viewpager);
            startAutoPlay();
        }
    }

    /**
     * Clears the shared list and hides the section when the new list is null or empty; otherwise
     * it shows the section, copies the users in and refreshes the adapter.
     */
    public void setMaster(List<UserBean> list) {
        masterList.clear();
        if (list == null || list.isEmpty()) {
            masterLayout.setVisibility(View.GONE);
        } else {
            masterLayout.setVisibility(View.VISIBLE);
            masterList.addAll(list);
            masterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Auto-play interval in milliseconds.
     */
    private final long delayTime = 4000;
    /**
     * Moves to the next page with animation, or jumps to page 0 without animation from the last
     * page, then reposts itself. With three ads the order is 0, 1, 2, 0. Once one ad or none is
     * left it stops reposting.
     */
    private final Runnable task = new Runnable() {

        @Override
        public void run() {
            try {
                if (ads.size() > 1) {
                    int index = viewpager.getCurrentItem();
                    if (index == ads.size() - 1) {
                        viewpager.setCurrentItem(0, false);
                    } else {
                        viewpager.setCurrentItem(index + 1, true);
                    }
                    handler.postDelayed(this, delayTime);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so task runs on that
     * thread.
     */
    private android.os.Handler handler = new android.os.Handler();

    /**
     * Removing before posting keeps at most one task pending, so repeated calls do not speed up
     * the carousel.
     */
    private void startAutoPlay() {
        try {
            if (ads.size() > 1) {
                handler.removeCallbacks(task);
                handler.postDelayed(task, delayTime);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts auto-play after reattachment, since detaching dropped the pending task.
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending task so the carousel stops advancing while the view is off-window.
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (ads.size() > 1) {
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(task);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    handler.removeCallbacks(task);
                    handler.postDelayed(task, delayTime);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getMode() {
        // TabLayout returns -1 when no tab is selected.
        return modeTab.getSelectedTabPosition();
    }

    /**
     * This adds rather than replaces, so each call registers one more listener. Before modeTab is
     * bound the call does nothing.
     */
    public void setModeTab(TabLayout.OnTabSelectedListener listener) {
        if (modeTab != null) {
            modeTab.addOnTabSelectedListener(listener);
        }
    }
}
