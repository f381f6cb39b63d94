/*
 * Shows a plan as a scrolling list of month grids and starts its next untrained course.
 * onAfterViews fills the header from plan, flattens the plan's phases into orgItems, reduces their
 * days to distinct month indexes in items, and binds one MonthView per index. startLayout later
 * walks the same orgItems to pick the course to launch. plan must be set before onAfterViews runs,
 * or the screen closes at once.
 */
package com.quadavan.hiyd.training.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadavan.hiyd.training.db.remote.Plan;
import com.quadavan.hiyd.training.view.MonthView;
import com.quadavan.library.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month calendar of a plan: every day of the plan marked as a training, rest or trained day, one
 * month a row, with the plan's figures above and a button that starts today's course.
 */
public class CalendarActivity extends BaseActivity {

    AppBarLayout appBarLayout;
    Toolbar toolbar;
    TextView customTitleName;
    View root;
    CollapsingToolbarLayout collapsingToolbar;
    RecyclerView recyclerView;
    TextView shortDesc;
    TextView courseTime;
    TextView courseKcal;
    TextView courseAvg;
    ImageView backgroundImageView;
    TextView startText;
    TextView startGo;
    View startLayout;

    long id;
    Plan plan;
    /** Every day of the plan, in order. */
    ArrayList<Plan.Phase.Item> orgItems;
    /** The first day of each month the plan covers, one row each. */
    ArrayList<Long> items;
    int inMenstruation;

    /**
     * Hides the action bar's own title, since the plan name goes into customTitleName, and makes
     * the up arrow finish this screen.
     */
    void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void onAfterViews() {
        // Without a plan nothing can be drawn, so the screen closes instead of showing empty
        // views.
        if (plan == null) {
            finish();
            return;
        }
        inMenstruation = plan.inMenstruation;
        customTitleName.setText(plan.name);
        shortDesc.setText(plan.description);
        courseTime.setText(String.valueOf(plan.totalDays));
        courseKcal.setText(String.valueOf(plan.totalKcal));
        courseAvg.setText(String.valueOf(plan.avgKcal));
        Glide.with(this).load(plan.pic).into(backgroundImageView);
        // Each list is built only while still null, so a list that is already set keeps its
        // content. Phases or item lists that are null are skipped, which gives an empty list
        // rather than a crash.
        if (orgItems == null) {
            orgItems = new ArrayList<>();
            if (plan.phaseList != null) {
                for (Plan.Phase phase : plan.phaseList) {
                    if (phase.items != null) orgItems.addAll(phase.items);
                }
            }
        }
        if (items == null) {
            items = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            for (Plan.Phase.Item item : orgItems) {
                calendar.setTimeInMillis(item.day);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Each day becomes one month index: year times twelve plus the zero-based month,
                // so year 10, month 3 gives 123. A month is added only when it differs from the
                // last one added, so days in order yield each month once.
                long month = calendar.get(Calendar.YEAR) * 12L + calendar.get(Calendar.MONTH);
                if (items.isEmpty() || items.get(items.size() - 1) != month) {
                    items.add(month);
                }
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new MonthView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MonthView monthView = (MonthView) holder.itemView;
                long month = items.get(position);
                // Splits the index back into its parts: 123 / 12 is year 10 and 123 % 12 is month
                // 3.
                monthView.setMonth((int) (month / 12), (int) (month % 12));
                // Days are marked against the plan's own now when it is positive, and otherwise
                // against the device clock.
                monthView.setSignDays(orgItems, plan.now > 0 ? plan.now : System.currentTimeMillis());
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        startText.setText("开始训练");
    }

    /** Starts the first course of the plan not trained yet. */
    void startLayout(View view) {
        // Days of type 1 that have courses are searched in plan order. The first course still in
        // STATE_UNTRAIN is started with the plan's join id, and is looped when planType is 3. If
        // no course is found, the tap does nothing.
        for (Plan.Phase.Item item : orgItems) {
            if (item.type != 1 || item.courses == null) continue;
            for (Plan.Phase.Item.Course course : item.courses) {
                if (course.state == Plan.Phase.Item.Course.STATE_UNTRAIN) {
                    StartPlanForBuildActivity_.intent(this).cid(course.courseId).day(course.cday)
                            .joinId(plan.joinId).isLoop(plan.planType == 3).start();
                    return;
                }
            }
        }
    }
}
