/*
 * Shows a finished workout's totals and per-action list on two pager pages, then sends the user on
 * to the main screen and a post. bindData queues the report, builds the pager, hooks up the
 * indicator and next button, and then may offer the reminder. summaryPage and actionsPage read the
 * same reports list, and line formats one summary row. The uuid fixed in bindData links the post
 * id from onEventMainThread to the post screen opened by the next button.
 */
package com.quadavan.hiyd.training.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.settings.fragment.TrainingAlarmFragment;
import com.quadavan.hiyd.settings.pref.TrainingAlarm_;
import com.quadavan.hiyd.social.PostActivity_;
import com.quadavan.hiyd.training.db.local.TrainingReport;
import com.quadavan.hiyd.training.db.remote.FinishRequest;
import com.quadavan.hiyd.training.event.ReportFinishEvent;
import com.quadavan.hiyd.training.view.Indicator;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

/**
 * Summary after a guided workout: time, calories and actions on the first page, each action done
 * on the second. The report is queued for upload once, when the screen first opens; its uuid ties
 * the server's reply (the post id) to the post the user may then write.
 */
public class TrainingFinishActivity extends BaseActivity {

    ViewPager viewpager;
    Indicator indicator;
    Button nextBtn;

    long id;
    int dayIndex;
    long joinId;
    boolean isLoop;
    int special;
    long mExerciseTotalTime;
    ArrayList<TrainingReport> reports;

    String uuid;
    String postId;

    void bindData() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A restored screen already has its uuid: its report is queued, and is not sent twice.
        if (uuid == null && reports != null) {
            // The request's own uuid is kept before reportData runs, so a reply event that arrives
            // for it can be matched.
            FinishRequest request = FinishRequest.createFinishRequest(id, dayIndex, mExerciseTotalTime, reports, joinId);
            request.isLoop = isLoop;
            uuid = request.uuid;
            request.reportData(getApplicationContext(), 1);
        }
        // There are two fixed pages, each built anew on demand: page 0 is the summary and page 1
        // the action list. destroyItem removes the same view that instantiateItem returned, which
        // isViewFromObject relies on.
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = position == 0 ? summaryPage() : actionsPage();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Sets five scaled pixels between the indicator marks; a scaledDensity of 3 gives 15 px.
        indicator.setDivider((int) (5 * getResources().getDisplayMetrics().scaledDensity));
        indicator.setViewPager(viewpager);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen, then the post screen over it with the uuid and whatever
                // postId has arrived. postId is still null if the upload has not answered yet.
                // This screen then closes.
                MainActivity_.intent(TrainingFinishActivity.this).start();
                PostActivity_.intent(TrainingFinishActivity.this).uuid(uuid).postId(postId).start();
                finish();
            }
        });
        showTrainingAlarm();
    }

    View summaryPage() {
        // Milliseconds to whole minutes; under a minute shows "<1".
        long seconds = Math.round(mExerciseTotalTime / 1000f);
        float calorie = 0;
        int count = 0;
        // With no reports, the calories and count stay 0 rather than failing.
        if (reports != null) {
            for (TrainingReport report : reports) {
                calorie += report.calorie;
            }
            count = reports.size();
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        // For example, 125,400 ms rounds to 125 s and shows 2, while 59,600 ms rounds to 60 s and
        // shows 1, not "<1".
        page.addView(line("用时", seconds < 60 ? "<1" : String.valueOf(seconds / 60), "分钟"));
        // Calories are summed as floats and rounded once at the end, so 0.4 + 0.4 shows 1, not 0.
        page.addView(line("消耗", String.valueOf(Math.round(calorie)), "千卡"));
        page.addView(line("完成", String.valueOf(count), "个动作"));
        return page;
    }

    View actionsPage() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Adds one padded row per report with its name, count, seconds and calories to one
        // decimal. The ScrollView lets a long list scroll inside its page.
        if (reports != null) {
            for (TrainingReport report : reports) {
                TextView tv = new TextView(this);
                int padding = UIUtils.dip2px(12);
                tv.setPadding(padding, padding, padding, padding);
                tv.setText(String.format("%s  %d次  %d秒  %.1f千卡", report.name, report.count, report.costTime, report.calorie));
                list.addView(tv);
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        return scrollView;
    }

    /**
     * Builds one row as the label, then the number in 24 dp bold through spans on that part only,
     * then the unit.
     */
    TextView line(String label, String number, String unit) {
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, UIUtils.dip2px(8), 0, UIUtils.dip2px(8));
        view.setText(label + " ");
        SpannableString ss = new SpannableString(number);
        ss.setSpan(new AbsoluteSizeSpan(24, true), 0, ss.length(), SpannableString.SPAN_COMPOSING);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), SpannableString.SPAN_COMPOSING);
        view.append(ss);
        view.append(" " + unit);
        return view;
    }

    /** A user who never set the training reminder is offered it once a workout is done. */
    void showTrainingAlarm() {
        // A screen that is already closing does not open the reminder.
        if (isFinishing()) {
            return;
        }
        if (!new TrainingAlarm_(this).isSet().get()) {
            TrainingAlarmFragment.open(this);
        }
    }

    /** The upload of this screen's report tells the post that will be attached to it. */
    public void onEventMainThread(ReportFinishEvent event) {
        // Replies for other uuids are ignored, as is any reply that comes before this screen has
        // queued its report. The post id is kept as text for the post screen.
        if (uuid != null && uuid.equals(event.uuid)) {
            postId = String.valueOf(event.postId);
        }
    }

    void trainingClose() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back, and trainingClose through it, opens the main screen before the superclass closes
        // this one.
        MainActivity_.intent(this).start();
        super.onBackPressed();
    }
}
