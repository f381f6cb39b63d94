/*
 * Extends MainPointActivity with the wiring its fields need, using the AndroidAnnotations notifier
 * API. Intent extras and saved state are copied into the parent's fields before the parent's
 * onCreate runs. The layout is then set, and each setContentView call fires a notifier that binds
 * views, attaches click handlers and calls onAfterViews. The exercise group list and starting
 * index arrive as extras, while the current group, exercise and index survive recreation through
 * the instance-state bundle. The nested IntentBuilder_ puts those extras on an intent and starts
 * this activity from a context, a platform fragment or a support fragment.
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

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainPointActivity_ extends com.quadavan.hiyd.training.activity.MainPointActivity
    implements HasViews, OnViewChangedListener {


    /**
     * These keys must match the literals used by IntentBuilder_ and onSaveInstanceState; the index
     * key is shared by both, so a launch index and a saved index use the same name.
     */
    public static final String EXERCISE_GROUP_INDEX_EXTRA = "exerciseGroupIndex";
    public static final String EXERCISE_GROUPS_EXTRA = "exerciseGroups";
    /**
     * This notifier is owned by this instance: onCreate installs it as the current one so init_
     * registers this activity on it, and every setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and put back after super.onCreate, so listeners registered
        // during this activity's setup attach only to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // This runs before super.onCreate, so the parent already sees extras and restored state in
        // its fields when its own onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is put back, yet onViewChanged still fires, because
        // setContentView calls this instance's notifier directly.
        setContentView(R.layout.training_activity_main_point);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is inferred from the caller's assignment, so a view of another type
        // fails with ClassCastException there, and an id not in the layout yields null.
        return ((T) findViewById(id));
    }

    /**
     * Extras are read first and saved state second, so a saved exerciseGroupIndex replaces the
     * launch index. For example, if the activity was launched with 0 and saved with 3, the index
     * is 3 after recreation.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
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
        // This binds the view fields the parent uses. Any id absent from the layout leaves its
        // field null, which is why the click handlers below are attached only after null checks.
        trainingClose = hasViews.internalFindViewById(R.id.training_close);
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scrollView));
        training_video_small = ((TextureVideoView) hasViews.internalFindViewById(R.id.training_video_small));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        step = ((TextView) hasViews.internalFindViewById(R.id.step));
        breath = ((TextView) hasViews.internalFindViewById(R.id.breath));
        feel = ((TextView) hasViews.internalFindViewById(R.id.feel));
        qa = ((TextView) hasViews.internalFindViewById(R.id.qa));
        stepLabel = ((TextView) hasViews.internalFindViewById(R.id.stepLabel));
        breathLabel = ((TextView) hasViews.internalFindViewById(R.id.breathLabel));
        feelLabel = ((TextView) hasViews.internalFindViewById(R.id.feelLabel));
        qaLabel = ((TextView) hasViews.internalFindViewById(R.id.qaLabel));
        pointLabel = ((TextView) hasViews.internalFindViewById(R.id.pointLabel));
        muscleFront = ((ImageView) hasViews.internalFindViewById(R.id.muscleFront));
        muscleBack = ((ImageView) hasViews.internalFindViewById(R.id.muscleBack));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        training_progress = ((TextView) hasViews.internalFindViewById(R.id.training_progress));
        training_progress_total = ((TextView) hasViews.internalFindViewById(R.id.training_progress_total));
        previousBtn = ((View) hasViews.internalFindViewById(R.id.previousBtn));
        nextBtn = ((View) hasViews.internalFindViewById(R.id.nextBtn));
        // Clicks on the view with id close call the parent's close(); this view is not kept in a
        // field.
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainPointActivity_.this.close();
                }
            });

        }
        if (previousBtn!= null) {
            previousBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainPointActivity_.this.previousBtn(view);
                }
            });

        }
        if (nextBtn!= null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainPointActivity_.this.nextBtn(view);
                }
            });

        }
        // This is called last, so the parent's onAfterViews can rely on the view fields and click
        // handlers being in place.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A field is overwritten only when its key is present, so an absent extra keeps the
            // value the field already held.
            if (extras_.containsKey(EXERCISE_GROUP_INDEX_EXTRA)) {
                exerciseGroupIndex = extras_.getInt(EXERCISE_GROUP_INDEX_EXTRA);
            }
            if (extras_.containsKey(EXERCISE_GROUPS_EXTRA)) {
                exerciseGroups = ((ArrayList<ExerciseGroup> ) extras_.getSerializable(EXERCISE_GROUPS_EXTRA));
            }
        }
        // onAfterExtras runs even when the intent carries no extras bundle at all.
        onAfterExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // This re-reads extras from the replacing intent, so onAfterExtras runs again as well.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the current group, exercise and group index are saved; the list comes back from the
        // intent extras on recreation.
        savedInstanceState.putSerializable("exerciseGroup", exerciseGroup);
        savedInstanceState.putInt("exerciseGroupIndex", exerciseGroupIndex);
        savedInstanceState.putSerializable("exercise", exercise);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // These two are assigned unconditionally, so a bundle without these keys sets them to
        // null, unlike the index, which is read only when present.
        exerciseGroup = ((ExerciseGroup) savedInstanceState.getSerializable("exerciseGroup"));
        exercise = ((Exercise) savedInstanceState.getSerializable("exercise"));
        if (savedInstanceState.containsKey("exerciseGroupIndex")) {
            exerciseGroupIndex = savedInstanceState.getInt("exerciseGroupIndex");
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, com.quadavan.hiyd.training.activity.MainPointActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), com.quadavan.hiyd.training.activity.MainPointActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), com.quadavan.hiyd.training.activity.MainPointActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This overload takes no options bundle, so lastOptions is not passed on this
                // path.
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
         * This puts the index under the same key that injectExtras_ reads as
         * EXERCISE_GROUP_INDEX_EXTRA.
         */
        public com.quadavan.hiyd.training.activity.MainPointActivity_ .IntentBuilder_ exerciseGroupIndex(int exerciseGroupIndex) {
            return ((com.quadavan.hiyd.training.activity.MainPointActivity_ .IntentBuilder_) super.extra("exerciseGroupIndex", exerciseGroupIndex));
        }

        /**
         * The list goes in as a Serializable extra and is read back with getSerializable and a
         * cast to ArrayList of ExerciseGroup.
         */
        public com.quadavan.hiyd.training.activity.MainPointActivity_ .IntentBuilder_ exerciseGroups(ArrayList<ExerciseGroup> exerciseGroups) {
            return ((com.quadavan.hiyd.training.activity.MainPointActivity_ .IntentBuilder_) super.extra("exerciseGroups", exerciseGroups));
        }

    }

}
