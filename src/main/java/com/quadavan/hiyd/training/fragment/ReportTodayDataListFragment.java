/*
 * Shows today's training report. It fetches a one-day report from the server, turns the day
 * statistics into a summary entry and a record row for the list, and fills the duration, walking
 * and other calorie labels plus the daily-target text and progress ring. getReport is the only
 * loading path: it runs once the views are bound, through onChildAfterViews, and again whenever an
 * AddFireFinishEvent arrives. The last fetched Report4Day is kept in report4Day, which addother
 * reads to pass the day's type-2 records to AddFireFragment. The view fields are assigned by
 * ReportTodayDataListFragment_ and must be bound before getReport runs.
 */
package com.quadavan.hiyd.training.fragment;

import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Report4Day;
import com.quadavan.hiyd.training.db.remote.ReportStatResponse;
import com.quadavan.hiyd.training.db.remote.SummarysResponse;
import com.quadavan.hiyd.training.db.remote.UserTakeExecriseItem;
import com.quadavan.hiyd.training.event.AddFireFinishEvent;
import com.quadavan.hiyd.training.view.TrainingCircularProgressBar;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ReportTodayDataListFragment extends ReportDataListFragment {

    /**
     * Progress ring, today's calorie label and target text are assigned from the layout during
     * view binding and cleared when the view is destroyed, so they are null outside that window.
     */
    TrainingCircularProgressBar progress;
    TextView today_calorie;
    TextView target;

    /**
     * Holds the last report from the server or from saved state; it is null until then, and in
     * that case addother launches with an empty list.
     */
    Report4Day report4Day;

    @Override
    protected int getStatDayLayoutRes() {
        return R.layout.training_item_report_summary_today;
    }

    /**
     * Runs after the views are bound, so the first load can use recyclerView and statefulLayout.
     */
    void onChildAfterViews() {
        getReport();
    }

    /**
     * Copies only the day's type-2 records into UserTakeExecriseItem objects and opens
     * AddFireFragment with them. Calorie and minute are truncated to int, so 12.9 minutes becomes
     * 12. A missing report or record list gives an empty list.
     */
    void addother() {
        // With no attached activity there is nothing to launch from, so the click is ignored.
        if (getActivity() == null) {
            return;
        }
        ArrayList<UserTakeExecriseItem> userTakeExecriseItems = new ArrayList<>();
        if (report4Day != null && report4Day.userStatDay != null && report4Day.userStatDay.records != null) {
            for (ReportStatResponse.StatDay.Record temp : report4Day.userStatDay.records) {
                if(temp.type != 2) continue;
                UserTakeExecriseItem item = new UserTakeExecriseItem();
                item.id = temp.id;
                item.calorie = (int) temp.calorie;
                item.day = temp.day;
                item.minute = (int) temp.minute;
                item.name = temp.name;
                item.type = temp.type;
                userTakeExecriseItems.add(item);
            }
        }
        AddFireFragment.lanugh(getActivity(), userTakeExecriseItems);
    }

    /**
     * Reloads the report when an AddFireFinishEvent is delivered, so records added through
     * AddFireFragment appear.
     */
    public void onEventMainThread(AddFireFinishEvent e) {
        getReport();
    }

    /**
     * Each call installs a fresh adapter, so rows from an earlier load are dropped before the
     * request starts.
     */
    protected void getReport() {
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        if (statefulLayout != null) {
            statefulLayout.showProgress();
        }
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/user/getReport4Day.do").newBuilder();
        Request request = new Request.Builder()
                .url(builder.build())
                .build();

        new OKHttp.Builder(this)
                .cacheType(3)
                .build()
                .enqueue(request, new ResponseCallback<Report4Day>() {
                    @Override
                    public void onResponse(int code, Report4Day result) throws Exception {
                        // Kept for addother and for onSaveInstanceState.
                        ReportTodayDataListFragment.this.report4Day = result;
                        // Everything below depends on the day statistics; a report without them
                        // leaves the views unchanged.
                        if (result.userStatDay != null) {
                            SummarysResponse.Summarys summarys = new SummarysResponse.Summarys();
                            SummarysResponse.Summarys.Summary summary = new SummarysResponse.Summarys.Summary();
                            summary.actionsCount = result.userStatDay.actionsCount;
                            summary.calorie = result.userStatDay.calorie;
                            summary.totalTime = result.userStatDay.trainedTime;
                            summarys.summary = summary;
                            summarys.sortTime = result.userStatDay.createTime;
                            items.add(summarys);
                            // The record row is added only when records exist; otherwise the
                            // adapter stays empty and onFinish shows the empty state.
                            if (result.userStatDay.records != null && !result.userStatDay.records.isEmpty()) {
                                ArrayList data = new ArrayList<>();
                                data.add(result.userStatDay);
                                adapter.setItems(data, true);
                                adapter.notifyDataSetChanged();
                            }
                            // Durations over 60 seconds are shown in whole minutes by integer
                            // division, so 150 s becomes 2. A value of 60 s or less stays in
                            // seconds.
                            if (result.userStatDay.trainedTime > 60) {
                                setTrainingReport(trainingTime, result.userStatDay.trainedTime / 60, "分钟\n时长");
                            } else {
                                setTrainingReport(trainingTime, result.userStatDay.trainedTime, "秒\n时长");
                            }
                            long trainedKcal = 0;
                            long otherKcal = 0;
                            if (result.userStatDay.records != null) {
                                for (ReportStatResponse.StatDay.Record record : result.userStatDay.records) {
                                    // type 1: training, type 3: walking
                                    if (record.type == 1) {
                                        continue;
                                    }
                                    // Type 3 records count 0.03 kcal per minute, truncated per
                                    // record: 50 minutes gives 1.5, stored as 1, and 20 minutes
                                    // gives 0. Every type other than 1 and 3 adds its own calorie
                                    // value.
                                    if (record.type == 3) {
                                        otherKcal += (long) (0.03 * record.minute);
                                    } else {
                                        trainedKcal += record.calorie;
                                    }
                                }
                            }
                            // The type 3 total goes to trainingKcal and the total for the
                            // remaining types goes to trainingTimes.
                            setTrainingReport(trainingKcal, otherKcal, "千卡\n步行");
                            setTrainingReport(trainingTimes, trainedKcal, "千卡\n其它");
                            if (result.target != null) {
                                // An exception from the progress calculation or from the view
                                // updates is printed, and the rest of this block is skipped.
                                try {
                                    int overPer = result.getTodayOverCalorieProgress();
                                    // At 100 or more the text reports the excess, so a target of
                                    // 300 with calorie 350 shows 50. Below 100 it shows the target
                                    // minus the calorie.
                                    if(overPer >= 100){
                                        target.setText(String.format("超过今日目标%d千卡", Math.abs(result.userStatDay.calorie - result.target.todayTarget)));
                                    }else{
                                        target.setText(String.format("距离今日目标还有%d千卡", result.target.todayTarget - result.userStatDay.calorie));
                                    }
                                    today_calorie.setText(String.valueOf(result.userStatDay.calorie));
                                    progress.setProgress(overPer);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            if (statefulLayout != null){
                                statefulLayout.showContent();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // If the adapter has no rows when the request finishes, including when a
                        // summary arrived without records, the empty state replaces any content
                        // shown.
                        if (adapter.getItemCount() == 0 && statefulLayout != null) {
                            statefulLayout.showEmpty();
                        }
                    }
                });
    }

    /**
     * Loading starts from onChildAfterViews instead, so lazy load and setupData do nothing here.
     */
    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected void setupData() {
    }
}
