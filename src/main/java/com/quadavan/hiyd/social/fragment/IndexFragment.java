/*
 * Hosts a three-page pager of social feeds under a collapsible app bar with a tab strip. Views are
 * bound and the offset listener is attached in onAfterViews, but the adapter is only built in
 * onLazyLoad, so the select methods check for an adapter before moving pages. Tab clicks and
 * outside callers use scrollToTop, which asks only the visible child page to scroll. The isTop
 * flag is kept current by the app bar listener and is what isTop() reports.
 */
package com.quadavan.hiyd.social.fragment;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.event.PostTempEvent;
import com.quadavan.hiyd.social.v2.fragment.CircleFragment_;
import com.quadavan.hiyd.social.v2.view.TabLayout;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.util.UIUtils;

import java.util.List;

public class IndexFragment extends BaseLazyFragment implements AppBarLayoutListener {
    AppBarLayout appBarLayout;
    TabLayout tabLayout;
    ViewPager viewPager;

    private PostFragmentAdapter adapter;
    /**
     * Page positions matching the cases in PostFragmentAdapter.getItem: 0 is the followed feed, 1
     * the circle list.
     */
    private final int socialIndex = 0;
    private final int circleIndex = 1;

    public void selectSocial() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(socialIndex, false);
        }
    }

    /**
     * No bounds check here; ViewPager clamps an index outside 0..2 to the nearest page.
     */
    public void select(int index) {
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public void selectCircle() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(circleIndex, false);
        }
    }

    /**
     * True only while the app bar is fully expanded; stays false until the first offset callback.
     */
    private boolean isTop;

    void onAfterViews() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and negative values as it collapses,
                // e.g. -120 after scrolling 120 px up, which makes isTop false.
                isTop = verticalOffset >= 0;
            }
        });
    }

    /**
     * When a PostTempEvent arrives while another tab is showing, the pager switches back to the
     * first feed after 500 ms with a smooth scroll. The runnable re-checks viewPager because
     * onDestroyView may clear it before the delay ends.
     */
    public void onEventMainThread(PostTempEvent event) {
        if (viewPager.getCurrentItem() != 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                    }
                }
            }, 500);
        }
    }


    public void scrollToTop() {
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager == null)
                return;

            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments == null || fragments.isEmpty())
                return;

            for (Fragment fragment : fragments) {
                // FragmentStatePagerAdapter marks only the primary page as menu-visible, so
                // although all three pages stay attached, just the one on screen is told to
                // scroll.
                if (fragment != null && fragment.isAdded() && fragment.isMenuVisible() && fragment instanceof ScrollToTop) {
                    ((ScrollToTop) fragment).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isTop() {
        return isTop;
    }

    @Override
    protected void onLazyLoad() {
        if (!isAdded() || getChildFragmentManager() == null) {
            return;
        }
        adapter = new PostFragmentAdapter(getChildFragmentManager());
        // A limit of 3 covers both neighbours any of the three pages can have, so no page is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setIndicatorColor(getResources().getColor(R.color.colorPrimary));
        tabLayout.setIndicatorHeight(UIUtils.dip2px(3));
        tabLayout.setIndicatorWidth(UIUtils.dip2px(40));
        tabLayout.setTextColor(R.color.social_tab_text);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabClick(int position) {
                // A tab click scrolls the visible page back to its top.
                scrollToTop();
            }

            @Override
            public void onTabSelected(int position) {

            }
        });
    }

    @Override
    public String getTitle() {
        return "社区";
    }

    private class PostFragmentAdapter extends FragmentStatePagerAdapter {

        public PostFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            switch (pos) {
                case 0:
                    // The followed feed is a post list pointed at its own endpoint through the
                    // requestUrl argument.
                    fragment = PostListFragment_.builder().arg("requestUrl", "/postV2/getDongtai.do").build();
                    break;
                case 1:
                    fragment = CircleFragment_.builder().build();
                    break;
                case 2:
                    fragment = DiscoverFragment_.builder().build();
                    break;
                default:
                    fragment = PostListFragment_.builder().build();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "关注";
                case 1:
                    return "圈子";
                case 2:
                    return "发现";
            }
            // Positions outside 0..2 get an empty title.
            return "";
        }
    }
}
