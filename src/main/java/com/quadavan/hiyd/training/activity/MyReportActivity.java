/*
 * Shows a health report in a tabbed pager: one assessment tab always, plus up to two body tabs
 * depending on which report sections are present and on the user's gender. Each tab carries an
 * integer tag, and the pager adapter turns a tab's tag into the matching fragment, passing the
 * report as its argument. The fields are filled by MyReportActivity_ before doAfterViews runs, and
 * a missing report closes the screen. The toolbar offers sharing and, in fill mode, a finish
 * action that returns RESULT_OK.
 */
package com.quadavan.hiyd.training.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.db.remote.HealthReport;
import com.quadavan.hiyd.training.event.PlanJoinEvent;
import com.quadavan.hiyd.training.event.TrainingPersonalReportEvent;
import com.quadavan.hiyd.training.fragment.MyData1Fragment_;
import com.quadavan.hiyd.training.fragment.MyData2Fragment_;
import com.quadavan.hiyd.training.fragment.MyData3Fragment_;

import de.greenrobot.event.EventBus;

public class MyReportActivity extends ToolbarBaseActivity {

    HealthReport report;
    String reportId;
    long planJoinId;
    boolean fill;

    TabLayout tabLayout;
    ViewPager viewPager;
    View startLayout;

    public void doAfterViews() {
        if (report == null) {
            finish();
            return;
        }
        // initTabs must run before initViewPager, because the adapter's page count and its tag
        // lookups read the tabs.
        initTabs();
        initViewPager();

        // The start-plan entry is hidden when a plan is already joined or the score is below 1.
        // With planJoinId 0 and score 5 it stays visible; with score 0 it is hidden.
        if (planJoinId != 0 || report.baseInfo.score < 1) {
            startLayout.setVisibility(View.GONE);
        }

        // Only in fill mode with a positive score does the finish menu appear and
        // TrainingPersonalReportEvent get posted.
        if (fill && report.baseInfo.score > 0) {
            if (toolbar != null)
                toolbar.inflateMenu(R.menu.menu_finish);
            EventBus.getDefault().post(new TrainingPersonalReportEvent());
        }
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            // setAdapter(null) makes the pager remove its current pages through the old adapter
            // before the activity itself is destroyed.
            viewPager.setAdapter(null);
        }
        super.onDestroy();
    }


    void initViewPager() {
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The offscreen limit equals the page count, so once created, each tab's fragment is kept
        // rather than rebuilt on swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This keeps the tab strip in step when the user swipes between pages.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    void initTabs() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null) return;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) tab.getIcon();
                if (bitmapDrawable != null) {
                    bitmapDrawable.clearColorFilter();
                }
                // Tab clicks move the pager; together with onPageSelected, this keeps tab and page
                // in sync in both directions.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Tag 1 is always added first. Tags drive getItem, so the order in which tabs are added,
        // not the tag values, defines page positions.
        tabLayout.addTab(tabLayout.newTab().setTag(1).setText("美形评估"));
        if (report.sBody != null) {
            tabLayout.addTab(tabLayout.newTab().setTag(2).setText("美形身材"));
        }

        // The third tab needs a strongBody section and is left out when USER_GENDER equals 2.
        if (report.strongBody != null && HiApplication.USER_GENDER != 2) {
            tabLayout.addTab(tabLayout.newTab().setTag(3).setText("健美身材"));
        }
    }

    /**
     * This is called on the main thread for a posted PlanJoinEvent, hiding the entry just as a
     * nonzero planJoinId does.
     */
    public void onEventMainThread(PlanJoinEvent e) {
        startLayout.setVisibility(View.GONE);
    }

    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // A position is mapped to a fragment through its tab's tag. With tabs tagged 1 and 3,
            // position 1 gives tag 3 and so MyData3Fragment_.
            int tag = (Integer) tabLayout.getTabAt(position).getTag();
            switch (tag) {
                case 1:
                    fragment = new MyData1Fragment_();
                    break;
                case 2:
                    fragment = new MyData2Fragment_();
                    break;
                case 3:
                    fragment = new MyData3Fragment_();
                    break;
                default:
                    break;
            }

            Bundle bundle = new Bundle();
            // Each page receives the whole report under the key report.
            bundle.putSerializable("report", report);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the tab count, so pages and tabs stay one to one.
            return tabLayout.getTabCount();
        }
    }

    void startPlan() {
        PlanCustomBuildSecondActivity_.intent(this).start();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                if (report != null && report.baseInfo != null) {
                    UserPrefs_ prefs_ = new UserPrefs_(this);
                    String title = String.format("%s的身材评分报告", prefs_.nick().get());
                    String content = String.format("%s的身材达到%d分，看看你能得几分？", prefs_.nick().get(), report.baseInfo.score);
                    // The reportId extra is preferred; when it is null or empty, the report's own
                    // report_id is used.
                    String sharReportId = reportId;

                    if (TextUtils.isEmpty(sharReportId)) {
                        sharReportId = report.report_id;
                    }

                    String url = HiApplication.DOMAIN_M + String.format("/act/report2/result.html?reportId=%s&fromApp=1&ch=health_report_app", sharReportId);
                    // The default share image depends on USER_GENDER, with value 2 selecting the
                    // second image.
                    String defaultImgUrl = HiApplication.USER_GENDER == 2 ? "http://m.fitshare.example/static/img/share-2.jpg" : "http://m.fitshare.example/static/img/share-1.jpg";
                    Utils.share(this, null, title, content, url, defaultImgUrl);
                }

                break;

            case R.id.action_finish:
                // The finish item, inflated only in fill mode, reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected int getToolbarInflateMenu() {
        // This menu resource is handed to ToolbarBaseActivity; its share item is handled in
        // onMenuItemClick.
        return R.menu.menu_pf_share;
    }
}
