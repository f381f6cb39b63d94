/*
 * Extends StartPlanActivity to bind its views, read the course from the launch intent and move
 * selected calls onto the right thread. onCreate makes this instance's notifier current, injects
 * the extras, runs the superclass onCreate, and then sets the layout. Each setContentView variant
 * fires the notifier, which calls onViewChanged to fill the view fields, attach the start click
 * handler and run doAfterViews. Display methods are posted to the main thread and download checks
 * run on a background executor, both ending in the superclass version. IntentBuilder_ builds the
 * launch intent with the course extra and chooses how to start it.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.hiyd.training.view.TrainingProgressView;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartPlanActivity_
    extends StartPlanActivity
    implements HasViews, OnViewChangedListener
{

    public final static String COURSE_EXTRA = "course";
    /**
     * Owned by this activity: a listener registered while it is the current notifier gets
     * onViewChanged whenever this activity's content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static current notifier makes the registration in init_ attach to this
        // activity's notifier, and restoring the previous one afterwards leaves other instances
        // untouched; because init_ runs first, course and doAfterExtras are handled before the
        // superclass onCreate body.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, yet it still reaches onViewChanged because the
        // overridden setContentView notifies the instance field directly.
        setContentView(R.layout.training_activity_start_plan);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Reached by onViewChanged through HasViews, so every view lookup resolves against this
        // activity's window.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the superclass call ensures the layout is inflated before the
        // fields are looked up; each overload does the same, so any way of setting content rebinds
        // the fields.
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

    /**
     * Entry points for launching this activity: chain course(...) on the returned builder so the
     * extra is present when injectExtras_ reads it.
     */
    public static StartPlanActivity_ .IntentBuilder_ intent(Context context) {
        return new StartPlanActivity_ .IntentBuilder_(context);
    }

    public static StartPlanActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new StartPlanActivity_ .IntentBuilder_(fragment);
    }

    public static StartPlanActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new StartPlanActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id, and each cast assumes the view in
        // the layout has the matching type.
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        start_text = ((TextView) hasViews.internalFindViewById(R.id.start_text));
        startLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.start_layout));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        progress_title = ((TextView) hasViews.internalFindViewById(R.id.progress_title));
        short_desc = ((TextView) hasViews.internalFindViewById(R.id.short_desc));
        training_status = ((TextView) hasViews.internalFindViewById(R.id.training_status));
        progressView = ((TrainingProgressView) hasViews.internalFindViewById(R.id.progressView));
        stat1 = ((TextView) hasViews.internalFindViewById(R.id.stat1));
        stat2 = ((TextView) hasViews.internalFindViewById(R.id.stat2));
        stat3 = ((TextView) hasViews.internalFindViewById(R.id.stat3));
        trainingDLProgressView = ((TrainingDLProgressView) hasViews.internalFindViewById(R.id.trainingDLProgressView));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        trainingStatusLayout = hasViews.internalFindViewById(R.id.training_status_layout);
        bottom_layout = hasViews.internalFindViewById(R.id.bottom_layout);
        // Guarded so a layout without start_layout skips the handler instead of throwing; a tap
        // forwards the clicked view to doStartCourse.
        if (startLayout!= null) {
            startLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StartPlanActivity_.this.doStartCourse(view);
                }

            }
            );
        }
        // Both fields end up holding the same view, so either name can be used by the superclass.
        start_layout = startLayout;
        // Runs last, after every field above has been assigned.
        doAfterViews();
    }

    private void injectExtras_() {
        // getExtras is null for an intent with no extras, and a missing key leaves course
        // unchanged; doAfterExtras still runs in every case.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(COURSE_EXTRA)) {
                this.course = ((Course) extras_.getSerializable(COURSE_EXTRA));
            }
        }
        doAfterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras lets a replacement intent overwrite course and run doAfterExtras
        // again.
        injectExtras_();
    }

    @Override
    public void showStatbar(final CourseDetail data) {
        // Queued on the main thread with no id and no delay, so it can be called from background
        // tasks; the caller returns before the superclass method runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanActivity_.super.showStatbar(data);
            }

        }
        , 0);
    }

    @Override
    public void showToolbar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanActivity_.super.showToolbar();
            }

        }
        , 0);
    }

    @Override
    public void showFinishTimes(final int dayCnt, final int times) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanActivity_.super.showFinishTimes(dayCnt, times);
            }

        }
        , 0);
    }

    @Override
    void startCourse() {
        // Deferred like the display methods, so code after a call to startCourse runs before the
        // course actually starts.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanActivity_.super.startCourse();
            }

        }
        , 0);
    }

    @Override
    void setMenuDLStatus(final boolean isNeedDl) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanActivity_.super.setMenuDLStatus(isNeedDl);
            }

        }
        , 0);
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> models) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanActivity_.super.renderToRecycleView(models);
            }

        }
        , 0);
    }

    @Override
    void checkAndSetDLStatus() {
        // Runs the superclass check off the main thread, with no id, delay or serial group; any
        // Throwable is passed to the default uncaught handler so a failure is not lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StartPlanActivity_.super.checkAndSetDLStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void checkDayDLStatus() {
        // Same background pattern as checkAndSetDLStatus: the superclass work runs off the main
        // thread and errors go to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StartPlanActivity_.super.checkDayDLStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<StartPlanActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on which constructor built the builder, and
         * startForResult checks them to decide who receives the result.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, StartPlanActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StartPlanActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), StartPlanActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is the support fragment, then the framework fragment, then the context;
            // the support-fragment path drops lastOptions, and a non-Activity context starts the
            // activity without a result, ignoring requestCode.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The starter wraps the builder's context so further steps can run after launch.
            return new PostActivityStarter(context);
        }

        public StartPlanActivity_ .IntentBuilder_ course(Course course) {
            // Stores the course as a serializable extra under COURSE_EXTRA, the key injectExtras_
            // reads back, and returns this builder for chaining.
            return ((StartPlanActivity_ .IntentBuilder_) super.extra(COURSE_EXTRA, course));
        }

    }

}
