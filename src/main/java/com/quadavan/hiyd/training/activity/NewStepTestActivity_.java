/*
 * Subclass of NewStepTestActivity that does the wiring its annotations ask for. It reads
 * planJoinId, phase and testId from the intent extras and looks up the views after each
 * setContentView. It then hooks start_layout's click to doStartCourse and calls setupToolbar and
 * then doAfterViews. onCreate installs this instance's OnViewChangedNotifier while init_ registers
 * the listener and the base onCreate runs, then restores the previous one and sets the layout,
 * which fires onViewChanged. startCourse is routed to the main thread, and IntentBuilder_ starts
 * this class with the same extra keys.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewStepTestActivity_ extends NewStepTestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys match those read in injectExtras_ and written by the IntentBuilder_ setters.
     */
    public static final String PHASE_EXTRA = "phase";
    public static final String PLAN_JOIN_ID_EXTRA = "planJoinId";
    public static final String TEST_ID_EXTRA = "testId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier. The previous
        // one is put back after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, which notifies the notifier and so binds the
        // views and runs doAfterViews.
        setContentView(R.layout.training_activity_newstep_test);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the content is replaced, so setting content again rebinds
        // the views and runs doAfterViews again, with a new presenter and a new load.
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

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // appBarLayout, toolbar and customTitleName are inherited fields. Views missing from the
        // layout come back null from findViewById.
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        shortDesc = hasViews.internalFindViewById(R.id.short_desc);
        bottom_layout = hasViews.internalFindViewById(R.id.bottom_layout);
        start_layout = hasViews.internalFindViewById(R.id.start_layout);
        trainingDLProgressView = hasViews.internalFindViewById(R.id.trainingDLProgressView);
        if (start_layout!= null) {
            start_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewStepTestActivity_.this.doStartCourse(view);
                }
            });
        }
        // Runs after every view field is set, because doAfterViews uses recyclerView,
        // bottom_layout and the other fields.
        setupToolbar();
        doAfterViews();
    }

    /**
     * Only keys that are present overwrite a field. A missing key leaves the field at its current
     * value, which is 0 on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("planJoinId")) {
                planJoinId = extras_.getLong("planJoinId");
            }
            if (extras_.containsKey("phase")) {
                phase = extras_.getInt("phase");
            }
            if (extras_.containsKey("testId")) {
                testId = extras_.getLong("testId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent reapplies its extras over the current field values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void startCourse() {
        // The base method is posted with delay 0 and an empty id, so it runs on the main thread
        // even when called from a download callback.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewStepTestActivity_.super.startCourse();
            }
        }, 0L);
    }

    /**
     * Builds an intent for NewStepTestActivity_ that carries the extras set by the typed setters.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewStepTestActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), NewStepTestActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NewStepTestActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in order: the support fragment (without lastOptions), then the
            // platform fragment, then an Activity context. Otherwise a plain startActivity is
            // used, which drops requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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

        public IntentBuilder_ planJoinId(long planJoinId) {
            return super.extra("planJoinId", planJoinId);
        }

        public IntentBuilder_ phase(int phase) {
            return super.extra("phase", phase);
        }

        public IntentBuilder_ testId(long testId) {
            return super.extra("testId", testId);
        }

    }

}
