/*
 * Connects the pause fragment to its layout, arguments and saved state, and supplies a builder for
 * those arguments. During onCreate, init_ registers for view-change callbacks and copies
 * orientation, center, group index and group list from the arguments. It then restores the saved
 * exercise and group. Once the view exists, onViewChanged binds the text views, the preview and
 * the navigation views. It hooks continue, main-point, previous and next clicks to the parent's
 * handlers, then runs baseAfterViews and onAfterViews. onSaveInstanceState stores the current
 * exercise and group, and onDestroyView clears all view references.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingPauseFragment_
    extends TrainingPauseFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by the builder and injectFragmentArguments_. Both sides must use the
     * same string or the value is lost.
     */
    public final static String ORIENTATION_ARG = "orientation";
    public final static String CENTER_X_ARG = "centerX";
    public final static String CENTER_Y_ARG = "centerY";
    public final static String EXERCISE_GROUP_INDEX_ARG = "exerciseGroupIndex";
    public final static String EXERCISE_GROUPS_ARG = "exerciseGroups";
    /**
     * Holds the inflated root. It is null outside the view's lifetime, and internalFindViewById
     * returns null then.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ attach to
        // onViewChangedNotifier_. The old notifier is restored afterwards so the static slot is
        // left as found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and restored state are in place when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        // Inflates the pause layout, unattached, only when the parent supplies no view.
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.training_fragment_video_pause, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are dropped so the old view tree is not kept alive. onViewChanged sets them
        // again for the next view.
        contentView_ = null;
        trainingProgress = null;
        trainingProgressTotal = null;
        trainingName = null;
        trainingInfo = null;
        trainingDesc = null;
        trainingVideoSmall = null;
        trainingPrevious = null;
        trainingNext = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Restore runs after argument injection. It sets only exercise and exerciseGroup and
        // leaves the injected exerciseGroupIndex and list untouched.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only once the view exists, so every lookup in onViewChanged searches
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TrainingPauseFragment_ .FragmentBuilder_ builder() {
        return new TrainingPauseFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.trainingProgress = ((TextView) hasViews.internalFindViewById(R.id.training_progress));
        this.trainingProgressTotal = ((TextView) hasViews.internalFindViewById(R.id.training_progress_total));
        this.trainingName = ((TextView) hasViews.internalFindViewById(R.id.training_name));
        this.trainingInfo = ((TextView) hasViews.internalFindViewById(R.id.training_info));
        this.trainingDesc = ((TextView) hasViews.internalFindViewById(R.id.training_desc));
        this.trainingVideoSmall = ((TextureVideoView) hasViews.internalFindViewById(R.id.training_video_small));
        this.trainingPrevious = hasViews.internalFindViewById(R.id.training_previous);
        this.trainingNext = hasViews.internalFindViewById(R.id.training_next);
        View view_training_continue = hasViews.internalFindViewById(R.id.training_continue);
        View view_training_main_point = hasViews.internalFindViewById(R.id.training_main_point);
        if (view_training_continue!= null) {
            view_training_continue.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingPauseFragment_ .this.trainingContinue(view);
                }

            }
            );
        }
        if (view_training_main_point!= null) {
            view_training_main_point.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingPauseFragment_ .this.trainingMainPoint(view);
                }

            }
            );
        }
        // Previous and next use the bound fields rather than fresh lookups. The listeners
        // therefore sit on the same objects whose visibility setupView toggles.
        if (trainingPrevious!= null) {
            trainingPrevious.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingPauseFragment_ .this.trainingPrevious(view);
                }

            }
            );
        }
        if (trainingNext!= null) {
            trainingNext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingPauseFragment_ .this.trainingNext(view);
                }

            }
            );
        }
        // Both run only after every field and listener is bound. onAfterViews relies on
        // trainingProgressTotal and the other labels already being assigned.
        baseAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(ORIENTATION_ARG)) {
                orientation = args.getInt(ORIENTATION_ARG);
            }
            if (args.containsKey(CENTER_X_ARG)) {
                centerX = args.getInt(CENTER_X_ARG);
            }
            if (args.containsKey(CENTER_Y_ARG)) {
                centerY = args.getInt(CENTER_Y_ARG);
            }
            if (args.containsKey(EXERCISE_GROUP_INDEX_ARG)) {
                exerciseGroupIndex = args.getInt(EXERCISE_GROUP_INDEX_ARG);
            }
            if (args.containsKey(EXERCISE_GROUPS_ARG)) {
                // The list travels as a Serializable and is cast back to ArrayList. The types of
                // its elements are not checked at this point.
                exerciseGroups = ((ArrayList<ExerciseGroup>) args.getSerializable(EXERCISE_GROUPS_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only exercise and exerciseGroup are saved, and restoreSavedInstanceState_ reads them
        // back under these same keys.
        outState.putSerializable("exercise", exercise);
        outState.putSerializable("exerciseGroup", exerciseGroup);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the fields keep their current values.
        if (savedInstanceState == null) {
            return ;
        }
        exercise = ((Exercise) savedInstanceState.getSerializable("exercise"));
        exerciseGroup = ((ExerciseGroup) savedInstanceState.getSerializable("exerciseGroup"));
    }

    /**
     * Chained setters fill the Bundle. build always instantiates this subclass, so injection,
     * restore and binding run, and then sets the bundle as its arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TrainingPauseFragment_ .FragmentBuilder_, TrainingPauseFragment>
    {


        @Override
        public TrainingPauseFragment build() {
            TrainingPauseFragment_ fragment_ = new TrainingPauseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TrainingPauseFragment_ .FragmentBuilder_ orientation(int orientation) {
            args.putInt(ORIENTATION_ARG, orientation);
            return this;
        }

        public TrainingPauseFragment_ .FragmentBuilder_ centerX(int centerX) {
            args.putInt(CENTER_X_ARG, centerX);
            return this;
        }

        public TrainingPauseFragment_ .FragmentBuilder_ centerY(int centerY) {
            args.putInt(CENTER_Y_ARG, centerY);
            return this;
        }

        public TrainingPauseFragment_ .FragmentBuilder_ exerciseGroupIndex(int exerciseGroupIndex) {
            args.putInt(EXERCISE_GROUP_INDEX_ARG, exerciseGroupIndex);
            return this;
        }

        public TrainingPauseFragment_ .FragmentBuilder_ exerciseGroups(ArrayList<ExerciseGroup> exerciseGroups) {
            // Stored with putSerializable, so every ExerciseGroup in the list must be serializable
            // for the bundle to be saved.
            args.putSerializable(EXERCISE_GROUPS_ARG, exerciseGroups);
            return this;
        }

    }

}
