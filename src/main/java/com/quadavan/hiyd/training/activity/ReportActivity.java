/*
 * Shows training reports in four swipeable tabs and turns the selected tab's summary into a share
 * card. onAfterViews runs once the view fields are bound. It wires a four-page pager to the tab
 * strip, and each page is a report list fragment built with a type code one higher than its
 * position. When a toolbar menu item is clicked, share reads the fragment at the selected tab's
 * index and builds two label lines and a share sentence from its summary. It stores the sentence
 * in the static HiApplication.TEMP_SHARE and opens the create screen with the labels.
 */
package com.quadavan.hiyd.training.activity;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.photo.CreateActivity_;
import com.quadavan.hiyd.training.db.remote.SummarysResponse;
import com.quadavan.hiyd.training.fragment.ReportDataListFragment;
import com.quadavan.hiyd.training.fragment.ReportDataListFragment_;
import com.quadavan.hiyd.training.fragment.ReportTodayDataListFragment_;
import com.quadavan.hiyd.training.fragment.ReportTotalDataListFragment_;
import com.quadavan.hiyd.training.framework.model.SummarizeModel;
import com.quadavan.library.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportActivity extends ToolbarBaseActivity {

    /**
     * View fields, assigned by ReportActivity_ when the content view is set; they must be non-null
     * before onAfterViews runs.
     */
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    ViewPager viewPager;
    TabLayout tabLayout;

    void onAfterViews() {
        // With a limit of four and only four pages, every page stays created while the pager is
        // shown.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position maps to fragment type as 0→1, 1→2, 2→3, 3→4; any other position falls
                // back to the day page.
                switch (position) {
                    case 1:
                        return ReportDataListFragment_.builder().type(2).build();
                    case 2:
                        return ReportDataListFragment_.builder().type(3).build();
                    case 3:
                        return ReportTotalDataListFragment_.builder().type(4).build();
                    case 0:
                    default:
                        return ReportTodayDataListFragment_.builder().type(1).build();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same order as getItem: day, week, month, total.
                switch (position) {
                    case 1:
                        return "周";
                    case 2:
                        return "月";
                    case 3:
                        return "总";
                    case 0:
                    default:
                        return "日";
                }
            }
        });
        // The tabs take their count and titles from the adapter, so this call must come after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_share;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item click triggers sharing, whichever item it is, and then the base
        // handler's result is returned.
        share();
        return super.onMenuItemClick(item);
    }

    void share() {
        // The selected tab position serves as the fragment list index and as the report type
        // below: 0 day, 1 week, 2 month, 3 total.
        int type = tabLayout.getSelectedTabPosition();
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        // The fragment is looked up at the list index equal to the tab position and cast to
        // ReportDataListFragment to read its summary.
        Fragment fragment = fragments.get(type);
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        SummarysResponse.Summarys summarys = ((ReportDataListFragment) fragment).getSummarys();
        SummarysResponse.Summarys.Summary summary = null;
        String date = "";
        String title = "";
        if (summarys != null) {
            summary = summarys.summary;
            title = summarys.title;
            // The date prefix is only formatted for day, week and month; sortTime is passed to
            // Date as epoch milliseconds.
            if (type < 3) {
                SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
                date = sdf.format(new Date(summarys.sortTime));
            }
        }

        // With no summary, including when getSummarys returns null, a toast says there is no
        // training data yet and nothing is opened.
        if (summary == null) {
            ToastUtils.showToast("还没有训练数据哦");
            return;
        }
        // Calories are truncated to int. The returned array is used with index 1 as the count and
        // index 0 as the action name.
        String[] actionName = SummarizeModel.getRandowChargeAction((int) summary.calorie);
        ArrayList<String> labels = new ArrayList<>();

        // totalTime is in seconds and divides down to whole minutes, e.g. 5400 gives 90.
        final long totalMin = summary.totalTime / 60;
        // A zero day count is treated as one, so the per-day average below never divides by zero.
        int totalDays = summary.totalDays != 0 ? summary.totalDays : 1;
        // The day tab shows total minutes, while other tabs show a per-day average. For example,
        // 90 minutes over 3 days gives "30 per day, 3 days". Under one minute of total time prints
        // <1 in both cases.
        if (type == 0) {
            labels.add(String.format("%s训练%s分钟", date, totalMin < 1 ? "<1" : String.valueOf(totalMin)));
        } else {
            labels.add(String.format("日均训练%s分钟，持续%d天", totalMin < 1 ? "<1" : String.valueOf(totalMin / totalDays), totalDays));
        }
        labels.add(String.format("消耗热量%d千卡≈%s个%s", summary.calorie, actionName[1], actionName[0]));
        // The sentence differs by tab: day uses the formatted date, week and month use the server
        // title, and total uses the day count and total minutes.
        switch (type) {
            case 0:
                HiApplication.TEMP_SHARE = String.format("我%s在 @天天Hi健身 训练%s分钟，燃烧了%d卡路里，相当完成%s个%s %s", date, totalMin >= 1 ? String.valueOf(totalMin) : "<1", summary.calorie, actionName[1], actionName[0], "http://share.example/d");
                break;
            case 1:
                HiApplication.TEMP_SHARE = String.format("我%s在 @天天Hi健身 训练%s分钟，燃烧了%d卡路里，相当完成%s个%s %s", title, totalMin >= 1 ? String.valueOf(totalMin) : "<1", summary.calorie, actionName[1], actionName[0], "http://share.example/d");
                break;
            case 2:
                HiApplication.TEMP_SHARE = String.format("我%s在 @天天Hi健身 训练%s分钟，燃烧了%d卡路里，相当完成%s个%s %s", title, totalMin >= 1 ? String.valueOf(totalMin) : "<1", summary.calorie, actionName[1], actionName[0], "http://share.example/d");
                break;
            case 3:
                HiApplication.TEMP_SHARE = String.format("我已在 @天天Hi健身 坚持了%d天，总共训练了%d分钟，相当完成%s个%s %s", totalDays, totalMin, actionName[1], actionName[0], "http://share.example/d");
                break;
        }
        // Only the labels travel in the intent; the share sentence is left in the static field
        // instead.
        CreateActivity_.intent(this)
                .extra("labels", labels).start();
    }
}
