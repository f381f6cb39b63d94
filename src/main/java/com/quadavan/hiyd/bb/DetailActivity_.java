/*
 * Extends DetailActivity with AndroidAnnotations wiring. onCreate builds the user prefs, reads the
 * course extra and restores saved fields before the parent's onCreate. It then sets the detail
 * layout, which fires onViewChanged to bind each view field, attach the two click handlers and
 * call doAfterViews. Every setContentView overload fires the same notifier, so bindings follow new
 * content. Saved state carries course, weekIndex, dayIndex and postId. IntentBuilder_ builds the
 * launching intent with the course extra and starts it from a support fragment, a platform
 * fragment or a context.
 */
package com.quadavan.hiyd.bb;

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
import com.quadavan.hiyd.bb.resp.Course;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.view.DifficultyView;
import com.quadavan.hiyd.training.view.TrainingProgressView;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailActivity_ extends DetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This key is read by injectExtras_ and written by the builder's course() setter. The
     * saved-state bundle uses the same literal "course".
     */
    public final static String COURSE_EXTRA = "course";
    /**
     * This notifier belongs to this instance. Listeners registered while it is the current
     * notifier are told each time the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This makes this instance's notifier the static current one, so
        // registerOnViewChangedListener in init_ attaches to it. The previous notifier is put back
        // right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so prefs, the course extra and restored fields are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the old notifier is restored. This still works because
        // setContentView fires this instance's own notifier directly, which triggers
        // onViewChanged.
        setContentView(R.layout.bb_activity_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new com.quadavan.hiyd.personal.prefs.UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are injected before saved state is restored. On recreation, the saved course
        // therefore replaces the one from the intent, even when the saved value is null.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires only after the parent has installed the new content, so onViewChanged
        // looks up ids in the new hierarchy.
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
     * Callers chain setters such as course() on the returned builder and then start it.
     */
    public static DetailActivity_ .IntentBuilder_ intent(Context context) {
        return new DetailActivity_ .IntentBuilder_(context);
    }

    public static DetailActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new DetailActivity_ .IntentBuilder_(fragment);
    }

    public static DetailActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DetailActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Each view is looked up by id through internalFindViewById. A view absent from the layout
     * leaves its field null, and click handlers are attached only to views that were found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        collapsing_toolbar = ((ToolbarLayout) hasViews.internalFindViewById(R.id.collapsing_toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        start_layout = ((View) hasViews.internalFindViewById(R.id.start_layout));
        cover_layout = ((FrameLayout) hasViews.internalFindViewById(R.id.cover_layout));
        difficultyView = ((DifficultyView) hasViews.internalFindViewById(R.id.difficultyView));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        level = ((TextView) hasViews.internalFindViewById(R.id.level));
        equipment = ((TextView) hasViews.internalFindViewById(R.id.equipment));
        body_part = ((TextView) hasViews.internalFindViewById(R.id.body_part));
        short_desc = ((TextView) hasViews.internalFindViewById(R.id.short_desc));
        short_desc_more = ((TextView) hasViews.internalFindViewById(R.id.short_desc_more));
        duration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        fire = ((TextView) hasViews.internalFindViewById(R.id.fire));
        avg = ((TextView) hasViews.internalFindViewById(R.id.avg));
        duration_desc = ((TextView) hasViews.internalFindViewById(R.id.duration_desc));
        joinCnt = ((TextView) hasViews.internalFindViewById(R.id.join_cnt));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        start_text = ((TextView) hasViews.internalFindViewById(R.id.start_text));
        progressView = ((TrainingProgressView) hasViews.internalFindViewById(R.id.progressView));
        if (start_text != null) {
            start_text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailActivity_.this.start_text(view);
                }
            }
            );
        }
        if (start_layout != null) {
            start_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailActivity_.this.start_layout(view);
                }
            }
            );
        }
        // doAfterViews is called last, so it runs only after every field above has been assigned.
        doAfterViews();
    }

    private void injectExtras_() {
        // A launch with no extras, or without the course key, leaves course as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(COURSE_EXTRA)) {
                course = ((Course) extras_.getSerializable(COURSE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again whenever a new intent is set, so course follows the latest intent
        // that carries the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_.
        outState.putSerializable("course", this.course);
        outState.putInt("weekIndex", this.weekIndex);
        outState.putInt("dayIndex", this.dayIndex);
        outState.putString("postId", this.postId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle, so fields keep what injectExtras_ set.
        if (savedInstanceState == null) {
            return ;
        }
        this.course = (((Course) savedInstanceState.getSerializable("course")));
        this.weekIndex = savedInstanceState.getInt("weekIndex");
        this.dayIndex = savedInstanceState.getInt("dayIndex");
        this.postId = savedInstanceState.getString("postId");
    }

    /**
     * Collects extras into an intent aimed at DetailActivity_ and starts it from whichever source
     * it was built with.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DetailActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the launch context, while the fragment itself is
            // kept so that startForResult can launch through it.
            super(fragment.getActivity(), DetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment first, then platform fragment, then an Activity
            // context. Any other context falls back to a plain startActivity, which ignores
            // requestCode.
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

        public DetailActivity_ .IntentBuilder_ course(Course course) {
            // Stores the Course as a Serializable extra under COURSE_EXTRA and returns this
            // builder for chaining.
            return super.extra(COURSE_EXTRA, course);
        }

    }

}
