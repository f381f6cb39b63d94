/*
 * Wires PlanDetailActivity through the AndroidAnnotations API. During onCreate it reads the course
 * extra and calls doAfterExtras, and after the layout is set it looks up each view and calls
 * doAfterViews. renderToRecycleView, notifyItemInserted and showStatbar are rerouted onto the UI
 * thread, so callers may invoke them from any thread. IntentBuilder_ builds the launch intent with
 * the course stored under COURSE_EXTRA and starts it from a context, a framework fragment or a
 * support fragment.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanDetailActivity_
    extends PlanDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder's course() and injectExtras_ must both use this key.
     */
    public static final String COURSE_EXTRA = "course";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * init_ runs before super.onCreate, so the course and the presenter exist first. The notifier
     * swap sends this activity's view callbacks to its own notifier. setContentView comes last,
     * and it triggers onViewChanged and then doAfterViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.training_activity_plan_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView variant re-notifies, so any later call binds the views again and reruns
     * doAfterViews.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static PlanDetailActivity_.IntentBuilder_ intent(Context context) {
        return new PlanDetailActivity_.IntentBuilder_(context);
    }

    public static PlanDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PlanDetailActivity_.IntentBuilder_(fragment);
    }

    public static PlanDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PlanDetailActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Assigns each base-class view field from the current layout, then hands control to
     * doAfterViews.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        collapsingToolbar = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsing_toolbar));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        start_text = ((TextView) hasViews.internalFindViewById(R.id.start_text));
        doAfterViews();
    }

    /**
     * When the extra is absent, course keeps its previous value. doAfterExtras runs either way.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(COURSE_EXTRA)) {
                course = ((Course) extras_.getSerializable(COURSE_EXTRA));
            }
        }
        doAfterExtras();
    }

    /**
     * A new intent re-reads the course and runs doAfterExtras again, which creates a fresh
     * presenter and reloads the data.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> list) {
        // Queues the base call on the main thread with no delay and an empty task id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PlanDetailActivity_ .super.renderToRecycleView(list);
            }

        }
        , 0);
    }

    @Override
    public void notifyItemInserted(final Object data, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PlanDetailActivity_ .super.notifyItemInserted(data, position);
            }

        }
        , 0);
    }

    @Override
    public void showStatbar(final CourseDetailSimple courseDetailSimple) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PlanDetailActivity_ .super.showStatbar(courseDetailSimple);
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlanDetailActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlanDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlanDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PlanDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts for a result from the support fragment first, then the framework fragment, then
         * an Activity context. A plain context can only start the activity with no result. Only
         * the support-fragment path leaves out lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Stores the course under COURSE_EXTRA, which injectExtras_ reads back as a Serializable.
         */
        public PlanDetailActivity_.IntentBuilder_ course(Course course) {
            return ((PlanDetailActivity_.IntentBuilder_) super.extra(COURSE_EXTRA, course));
        }

    }

}
