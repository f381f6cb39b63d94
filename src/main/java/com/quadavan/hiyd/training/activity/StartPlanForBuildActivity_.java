/*
 * Subclass of StartPlanForBuildActivity that reads its launch extras into fields, binds its views
 * from R.layout.training_activity_start_plan, and moves selected methods onto the main thread or a
 * background executor. onCreate sets up a notifier so that setContentView calls back
 * onViewChanged, which finds the views, wires the start button and then runs doAfterViews. Extras
 * are read before the superclass onCreate, and again whenever setIntent supplies a new intent.
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads, so callers launch this
 * screen with typed setters instead of raw keys.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartPlanForBuildActivity_
    extends StartPlanForBuildActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These Bundle keys are used both by IntentBuilder_ when writing and by injectExtras_ when
     * reading. Both sides go through the constant, so a key only needs changing here.
     */
    public final static String CID_EXTRA = "cid";
    public final static String DAY_EXTRA = "day";
    public final static String JOIN_ID_EXTRA = "joinId";
    public final static String IS_LOOP_EXTRA = "isLoop";
    /**
     * Holds this activity's view listeners and is notified each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the listener, then puts the previous
        // one back, so registration lands here and not on another screen's notifier. Extras are
        // injected before super.onCreate, so the superclass already sees cid, day, joinId and
        // isLoop.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through the overridden setContentView, which
        // binds the views and runs doAfterViews. The view fields are null until this line.
        setContentView(R.layout.training_activity_start_plan);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * All three setContentView forms notify only after the superclass has installed the content,
     * so the lookups in onViewChanged can find the new views.
     */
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

    public static StartPlanForBuildActivity_.IntentBuilder_ intent(Context context) {
        return new StartPlanForBuildActivity_.IntentBuilder_(context);
    }

    public static StartPlanForBuildActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new StartPlanForBuildActivity_.IntentBuilder_(fragment);
    }

    public static StartPlanForBuildActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new StartPlanForBuildActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id, and the field is then left null.
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        collapsingToolbar = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsing_toolbar));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        short_desc = ((TextView) hasViews.internalFindViewById(R.id.short_desc));
        stat1 = ((TextView) hasViews.internalFindViewById(R.id.stat1));
        stat2 = ((TextView) hasViews.internalFindViewById(R.id.stat2));
        stat3 = ((TextView) hasViews.internalFindViewById(R.id.stat3));
        trainingDLProgressView = ((TrainingDLProgressView) hasViews.internalFindViewById(R.id.trainingDLProgressView));
        bottom_layout = hasViews.internalFindViewById(R.id.bottom_layout);
        start_layout = hasViews.internalFindViewById(R.id.start_layout);
        // The click handler is attached only when the start layout exists. A tap calls
        // doStartCourse with the tapped view.
        if (start_layout!= null) {
            start_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StartPlanForBuildActivity_.this.doStartCourse(view);
                }

            }
            );
        }
        // Runs last so that doAfterViews sees every field bound above.
        doAfterViews();
    }

    private void injectExtras_() {
        // Only keys that are present overwrite a field, so a missing extra keeps the field's
        // current value, and an intent with no extras changes nothing. doAfterExtras runs in every
        // case, including after setIntent.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CID_EXTRA)) {
                this.cid = extras_.getLong(CID_EXTRA);
            }
            if (extras_.containsKey(DAY_EXTRA)) {
                this.day = extras_.getInt(DAY_EXTRA);
            }
            if (extras_.containsKey(JOIN_ID_EXTRA)) {
                this.joinId = extras_.getLong(JOIN_ID_EXTRA);
            }
            if (extras_.containsKey(IS_LOOP_EXTRA)) {
                this.isLoop = extras_.getBoolean(IS_LOOP_EXTRA);
            }
        }
        doAfterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showStatbar(final CourseDetail data) {
        // Posts the superclass call to the main thread with no delay, so background code may call
        // this method. The data passed in is captured and handed over unchanged. The UI methods
        // below use the same wrapping.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanForBuildActivity_.super.showStatbar(data);
            }

        }
        , 0);
    }

    @Override
    public void showToolbar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanForBuildActivity_.super.showToolbar();
            }

        }
        , 0);
    }

    @Override
    public void showFinishTimes(final int dayCnt, final int times) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanForBuildActivity_.super.showFinishTimes(dayCnt, times);
            }

        }
        , 0);
    }

    @Override
    void startCourse() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanForBuildActivity_.super.startCourse();
            }

        }
        , 0);
    }

    @Override
    void setMenuDLStatus(final boolean isNeedDl) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanForBuildActivity_.super.setMenuDLStatus(isNeedDl);
            }

        }
        , 0);
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> models) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartPlanForBuildActivity_.super.renderToRecycleView(models);
            }

        }
        , 0);
    }

    @Override
    void checkAndSetDLStatus() {
        // Runs the superclass check on a background thread so that it stays off the main thread.
        // Anything it throws is handed to the default uncaught exception handler instead of being
        // lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StartPlanForBuildActivity_.super.checkAndSetDLStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void checkDayDLStatus() {
        // Works the same way as checkAndSetDLStatus: it runs on a background thread and forwards
        // any throwable to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StartPlanForBuildActivity_.super.checkDayDLStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent for this screen. The Context or fragment it is given decides how
     * startForResult launches it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<StartPlanForBuildActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, StartPlanForBuildActivity_.class);
        }

        /**
         * The fragment constructors take the context from the fragment's activity, so the fragment
         * must already be attached.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StartPlanForBuildActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), StartPlanForBuildActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in this order: support fragment, then platform fragment, then an
            // Activity context. A context that is not an Activity can only start the screen
            // plainly, so requestCode is ignored and no result comes back.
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
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads and returns this
         * builder for chaining. day is stored as an int, and the ids as longs.
         */
        public StartPlanForBuildActivity_.IntentBuilder_ cid(long cid) {
            return ((StartPlanForBuildActivity_.IntentBuilder_) super.extra(CID_EXTRA, cid));
        }

        public StartPlanForBuildActivity_.IntentBuilder_ day(int day) {
            return ((StartPlanForBuildActivity_.IntentBuilder_) super.extra(DAY_EXTRA, day));
        }

        public StartPlanForBuildActivity_.IntentBuilder_ joinId(long joinId) {
            return ((StartPlanForBuildActivity_.IntentBuilder_) super.extra(JOIN_ID_EXTRA, joinId));
        }

        public StartPlanForBuildActivity_.IntentBuilder_ isLoop(boolean isLoop) {
            return ((StartPlanForBuildActivity_.IntentBuilder_) super.extra(IS_LOOP_EXTRA, isLoop));
        }

    }

}
