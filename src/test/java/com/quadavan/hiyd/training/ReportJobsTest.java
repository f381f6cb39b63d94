/*
 * Covers the report screens for a fresh trainee. Finished workouts are posted with finish(), then
 * ReportActivity_'s day, week and month pages are checked for their totals and the day page for
 * sharing. An exercise named by the user is logged through AddFireFragment_, and a shape
 * submission is opened from the health chart. Report pages are fragments found by their type
 * argument with page(), and since they load asynchronously each value is awaited with
 * Session.waitFor before it is read.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.training.activity.HealthReportActivity_;
import com.quadavan.hiyd.training.activity.MyReportActivity_;
import com.quadavan.hiyd.training.activity.ReportActivity_;
import com.quadavan.hiyd.training.fragment.AddFireFragment_;
import com.quadavan.hiyd.training.fragment.ReportDataListFragment;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.library.widget.StatefulLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

/** Training reports and their sharing, extra calories, the health report. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    static void finish(Trainee trainee, String uuid, int calorie, int seconds, long time) throws Exception {
        // Builds the report JSON by hand for course 2, day 1, joinId 0, with the given uuid,
        // calories, seconds and epoch-millisecond time; callers give each workout its own uuid.
        String report = "{\"joinId\":0,\"finished\":1,\"uuid\":\"" + uuid + "\",\"time\":" + time + ",\"workout\":{\"courseId\":2,\"day\":1,\"costTime\":"
                + seconds + ",\"actionGroup\":3,\"calorie\":" + calorie + "},\"steps\":[]}";
        // The server must answer code 0 for the workout to count.
        assertEquals(0, trainee.api("/report/addFinish.do", "reportJson=" + Trainee.enc(report)).getIntValue("code"));
    }

    /**
     * The day, week and month pages add up the workouts done in their day, week (from Monday) and month; the day
     * page is shared with its date and time.
     */
    @Test
    public void reportsAddTheWorkoutsOfTheirPeriod() throws Exception {
        Trainee trainee = Trainee.signUp();
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        // Three workouts: today (40 kcal, 600 s), two days ago (25 kcal) and forty days ago (10
        // kcal); the last can never be in the current week or month, since a month starts at most
        // 30 days back.
        finish(trainee, "a", 40, 600, now);
        finish(trainee, "b", 25, 300, now - 2 * day);
        finish(trainee, "c", 10, 120, now - 40 * day);
        LocalDate today = LocalDate.now();
        // Whether the two-day-old workout falls in this week (from Monday) or this month depends
        // on today's date, e.g. on a Monday or on the 1st or 2nd of a month it does not, so the
        // expected totals are computed from these flags.
        boolean bThisWeek = now - 2 * day >= today.with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        boolean bThisMonth = now - 2 * day >= today.withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ReportActivity_ report = Robolectric.buildActivity(ReportActivity_.class).setup().get();
        ViewPager pager = report.findViewById(R.id.view_pager);

        Session.waitFor(() -> page(report, 1) != null);
        TextView todayKcal = page(report, 1).findViewById(R.id.today_calorie);
        // The day page counts only today's 40 kcal.
        Session.waitFor(() -> todayKcal.getText().toString().equals("40"));
        ((Toolbar) report.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        List<?> labels = (List<?>) shadowOf(report).getNextStartedActivity().getSerializableExtra("labels");
        // The first share label is the date in M月d日 form followed by the 600 s of training as 10
        // minutes.
        assertEquals(new SimpleDateFormat("M月d日").format(new Date(now)) + "训练10分钟", labels.get(0));

        // E.g. on a Wednesday mid-month both totals are 65千卡; on a Monday the week total is 40千卡.
        String[] totals = {(40 + (bThisWeek ? 25 : 0)) + "千卡", (40 + (bThisMonth ? 25 : 0)) + "千卡"};
        for (int type = 2; type <= 3; type++) {
            // Page position is type - 1: 0 day, 1 week, 2 month.
            pager.setCurrentItem(type - 1);
            // Copied into an effectively final local so the lambda can use it.
            int t = type;
            Session.waitFor(() -> page(report, t) != null);
            TextView kcal = page(report, type).findViewById(R.id.training_kcal);
            String total = totals[type - 2];
            Session.waitFor(() -> kcal.getText().toString().startsWith(total));
        }
    }

    /** A day with no training has nothing to share. */
    @Test
    public void anEmptyDayIsNotShared() throws Exception {
        Trainee.signUp();
        ReportActivity_ report = Robolectric.buildActivity(ReportActivity_.class).setup().get();
        Session.waitFor(() -> page(report, 1) != null);
        StatefulLayout state = page(report, 1).findViewById(R.id.statefulLayout);
        // the day's report loaded: nothing to list
        Session.waitFor(() -> state.getState() == 2);
        ((Toolbar) report.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        // An empty day only shows a toast and starts no activity.
        assertEquals("还没有训练数据哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    /** The page of that report type (1 day, 2 week, 3 month), once it has its view. */
    static View page(ReportActivity_ report, int type) {
        for (Fragment f : report.getSupportFragmentManager().getFragments()) {
            // Reads getArguments of every ReportDataListFragment that has a view, so each of them
            // must carry arguments.
            if (f instanceof ReportDataListFragment && f.getView() != null && f.getArguments().getInt("type") == type) return f.getView();
        }
        return null;
    }

    /** An exercise named by the user is logged with its calories, and today's page of the home counts it. */
    @Test
    public void ownExerciseIsLogged() throws Exception {
        Trainee trainee = Trainee.signUp();
        // PageFrameActivity is given the class name of the calorie-adding fragment in its
        // fragmentClassName extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageFrameActivity.class);
        intent.putExtra("fragmentClassName", AddFireFragment_.class.getName());
        PageFrameActivity page = Robolectric.buildActivity(PageFrameActivity.class, intent).setup().get();
        Session.waitFor(() -> page.findViewById(R.id.userDefine) != null);
        page.findViewById(R.id.userDefine).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_input)).setText("跳舞");
        ((EditText) dialog.findViewById(R.id.calorie_input)).setText("120");
        dialog.findViewById(R.id.commit).performClick();
        // The home index is read only once the page is finishing after the commit.
        Session.waitFor(page::isFinishing);
        JSONObject item = trainee.data("/home/indexV3.do").getJSONArray("userTakeExecriseItems").getJSONObject(0);
        assertEquals("跳舞", item.getString("name"));
        assertEquals(120, item.getIntValue("calorie"));
        // An entry named by the user is stored with type 2.
        assertEquals(2, item.getIntValue("type"));
    }

    /** The latest body report on the chart opens the report with its pages. */
    @Test
    public void healthReportOpensFromTheChart() throws Exception {
        Trainee trainee = Trainee.signUp();
        // Body measurements are posted through m(); code 0 means they were accepted, giving the
        // chart one report.
        assertEquals(0, trainee.m("/app/submitShape", "age=30&height=170&weight=65&bust=90&waists=80&arm=30&iliac=85&hips=95&thigh=52").getIntValue("code"));
        HealthReportActivity_ health = Robolectric.buildActivity(HealthReportActivity_.class).setup().get();
        LineChart chart = health.findViewById(R.id.chart);
        // A 1000 by 500 frame puts x 999 at the chart's right edge and y 250 at its middle.
        chart.layout(0, 0, 1000, 500);
        // a tap on the last point (the report; a single report is drawn after an empty one), once the list is on the chart
        Session.waitFor(() -> {
            long now = SystemClock.uptimeMillis();
            // The tap is repeated on every poll, since the points may not be on the chart yet;
            // polling stops once the chart has started an activity.
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 999, 250, 0));
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 999, 250, 0));
            return shadowOf(health).peekNextStartedActivity() != null;
        });
        MyReportActivity_ mine = Trainee.next(health, MyReportActivity_.class);
        com.google.android.material.tabs.TabLayout tabs = mine.findViewById(R.id.tab_layout);
        // The report opens with 美形评估 as its first tab and at least one more.
        assertEquals("美形评估", tabs.getTabAt(0).getText().toString());
        assertTrue(tabs.getTabCount() >= 2);
    }
}
