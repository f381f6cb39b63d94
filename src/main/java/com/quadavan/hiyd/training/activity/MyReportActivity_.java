/*
 * Extends MyReportActivity by copying four intent extras into the parent's fields before the
 * parent's onCreate: the report, its id, a plan-join id and a fill flag. It then sets the report
 * layout. Setting the content view fires a notifier whose callback binds the toolbar, tabs, pager
 * and start layout, wires the start layout's click to startPlan, and then runs setupToolbar and
 * doAfterViews in that order. No instance state is saved, so after recreation the fields come
 * again from the intent. The nested IntentBuilder_ writes the same four keys and starts the
 * activity from a context or a fragment.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.HealthReport;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyReportActivity_ extends com.quadavan.hiyd.training.activity.MyReportActivity
        implements HasViews, OnViewChangedListener {


    /**
     * These are the keys read by injectExtras_. The builder methods write the same literals, so
     * changing one side requires changing the other.
     */
    public static final String REPORT_EXTRA = "report";
    public static final String REPORT_ID_EXTRA = "reportId";
    public static final String PLAN_JOIN_ID_EXTRA = "planJoinId";
    public static final String FILL_EXTRA = "fill";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This installs the instance's own notifier while init_ runs, so the registration in init_
        // attaches to it; the previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the parent's fields are already set when
        // its onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged, which ends in doAfterViews; a missing report extra
        // therefore leads to finish right after the layout is set.
        setContentView(R.layout.training_activity_my_report);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; an id not in the layout returns null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        startLayout = ((View) hasViews.internalFindViewById(R.id.start_layout));
        if (startLayout != null) {
            startLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A click on the start layout launches the custom plan builder through
                    // startPlan.
                    MyReportActivity_.this.startPlan();
                }
            });
        }
        // setupToolbar runs before doAfterViews, so the toolbar is ready when doAfterViews
        // inflates the finish menu in fill mode.
        setupToolbar();
        doAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without an extras bundle, every field keeps its default: report null, planJoinId 0 and
        // fill false, so doAfterViews closes the screen.
        if (extras_ != null) {
            // Each field is set only when its key is present, so a replacing intent that lacks a
            // key leaves the earlier value in place.
            if (extras_.containsKey(REPORT_EXTRA)) {
                report = ((HealthReport) extras_.getSerializable(REPORT_EXTRA));
            }
            if (extras_.containsKey(REPORT_ID_EXTRA)) {
                reportId = extras_.getString(REPORT_ID_EXTRA);
            }
            if (extras_.containsKey(PLAN_JOIN_ID_EXTRA)) {
                planJoinId = extras_.getLong(PLAN_JOIN_ID_EXTRA);
            }
            if (extras_.containsKey(FILL_EXTRA)) {
                fill = extras_.getBoolean(FILL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // This re-reads the extras from the replacing intent; views already shown are not rebuilt
        // here.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, com.quadavan.hiyd.training.activity.MyReportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), com.quadavan.hiyd.training.activity.MyReportActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), com.quadavan.hiyd.training.activity.MyReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // This call passes no options bundle, so lastOptions is dropped on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public com.quadavan.hiyd.training.activity.MyReportActivity_ .IntentBuilder_ report(HealthReport report) {
            // HealthReport travels as a Serializable extra and is cast back in injectExtras_.
            return ((com.quadavan.hiyd.training.activity.MyReportActivity_ .IntentBuilder_) super.extra("report", report));
        }

        public com.quadavan.hiyd.training.activity.MyReportActivity_ .IntentBuilder_ reportId(String reportId) {
            return ((com.quadavan.hiyd.training.activity.MyReportActivity_ .IntentBuilder_) super.extra("reportId", reportId));
        }

        public com.quadavan.hiyd.training.activity.MyReportActivity_ .IntentBuilder_ planJoinId(long planJoinId) {
            // A nonzero value hides the start-plan entry in doAfterViews.
            return ((com.quadavan.hiyd.training.activity.MyReportActivity_ .IntentBuilder_) super.extra("planJoinId", planJoinId));
        }

        public com.quadavan.hiyd.training.activity.MyReportActivity_ .IntentBuilder_ fill(boolean fill) {
            // When true together with a positive report score, the finish action is shown and
            // TrainingPersonalReportEvent is posted.
            return ((com.quadavan.hiyd.training.activity.MyReportActivity_ .IntentBuilder_) super.extra("fill", fill));
        }

    }

}
