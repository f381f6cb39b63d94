/*
 * Extends CourseListActivity to wire it up through AndroidAnnotations: it reads the three intent
 * extras, binds the view fields by id and builds launch intents. In onCreate, the extras are
 * injected and doAfterExtras runs before super.onCreate. setContentView then fires the
 * view-changed notifier, whose onViewChanged binds the views and calls doAfterViews. The three
 * list callbacks from the presenter are handed to UiThreadExecutor, so the parent's code runs on
 * the main thread whichever thread the presenter calls from.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseListActivity_
    extends CourseListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The IntentBuilder_ setters and injectExtras_ use these same key strings, so the two stay in
     * sync.
     */
    public static final String CATEGORY_ID_EXTRA = "categoryId";
    public static final String CATEGORY_TITLE_EXTRA = "categoryTitle";
    public static final String IS_NEW_LIST_EXTRA = "isNewList";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ registers the listener, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier has been restored; the overridden setContentView notifies
        // onViewChangedNotifier_ directly, which reaches onViewChanged and then doAfterViews.
        setContentView(R.layout.training_activity_course_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant re-runs view binding, so the fields always refer to the current
     * layout.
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

    public static CourseListActivity_.IntentBuilder_ intent(Context context) {
        return new CourseListActivity_.IntentBuilder_(context);
    }

    public static CourseListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CourseListActivity_.IntentBuilder_(fragment);
    }

    public static CourseListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CourseListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These five ids must exist in the layout; doAfterViews uses all of them without null
        // checks.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        filterLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.filter_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        doAfterViews();
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // Keys that are missing keep their field defaults, and doAfterExtras still runs. A launch
        // with no extras therefore has categoryId 0 and isNewList false, and calls
        // presenter.loadData(0).
        if (extras_!= null) {
            if (extras_.containsKey("categoryTitle")) {
                categoryTitle = extras_.getString("categoryTitle");
            }
            if (extras_.containsKey("categoryId")) {
                categoryId = extras_.getLong("categoryId");
            }
            if (extras_.containsKey("isNewList")) {
                isNewList = extras_.getBoolean("isNewList");
            }
        }
        doAfterExtras();
    }

    /**
     * A new intent repeats the extra injection and doAfterExtras, which creates a fresh presenter
     * and reloads with the new extras.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> items) {
        // Runs the parent's list update on the main thread with no delay; the parent's null check
        // on recyclerView covers tasks that run after onDestroy.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CourseListActivity_.super.renderToRecycleView(items);
            }
        }, 0L);
    }

    @Override
    public void notifyItemInserted(final Object obj, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CourseListActivity_.super.notifyItemInserted(obj, position);
            }
        }, 0L);
    }

    @Override
    public void notifyItemChanged(final Object obj, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CourseListActivity_.super.notifyItemChanged(obj, position);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CourseListActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CourseListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CourseListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CourseListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is the support fragment first, then the platform fragment, then an
            // Activity context. Only the support-fragment call leaves out lastOptions. A context
            // that is not an Activity falls back to a plain startActivity, so requestCode is
            // dropped and no result comes back.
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
         * Each setter stores one extra under the key that injectExtras_ reads and returns the
         * builder for chaining.
         */
        public CourseListActivity_.IntentBuilder_ categoryTitle(String categoryTitle) {
            return super.extra("categoryTitle", categoryTitle);
        }

        public CourseListActivity_.IntentBuilder_ categoryId(long categoryId) {
            return super.extra("categoryId", categoryId);
        }

        public CourseListActivity_.IntentBuilder_ isNewList(boolean isNewList) {
            return super.extra("isNewList", isNewList);
        }

    }

}
