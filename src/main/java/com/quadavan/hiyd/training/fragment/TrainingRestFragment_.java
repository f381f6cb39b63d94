/*
 * Subclass of TrainingRestFragment that wires up the rest screen around the parent's logic. It
 * reads the fragment arguments and saved state before the parent's onCreate runs, and inflates the
 * rest layout only when the parent returns no view. onCreate installs this fragment's own
 * OnViewChangedNotifier so that init_ registers the fragment as a listener on it. onViewCreated
 * later fires that notifier, and onViewChanged then looks up the views, attaches the click handler
 * and runs baseAfterViews and onAfterViews. A nested builder packs the five arguments into a
 * Bundle under the key constants, and startNext is routed through the UI thread.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingRestFragment_
    extends TrainingRestFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys used both by FragmentBuilder_ to write arguments and by injectFragmentArguments_
     * to read them; changing only one side would leave the field at its default.
     */
    public final static String CENTER_X_ARG = "centerX";
    public final static String CENTER_Y_ARG = "centerY";
    public final static String GAP_EXERCISE_GROUP_ARG = "gapExerciseGroup";
    public final static String NEXT_EXERCISE_GROUP_ARG = "nextExerciseGroup";
    public final static String ORIENTATION_ARG = "orientation";
    /**
     * Root view returned by onCreateView; internalFindViewById searches only inside it, and
     * onDestroyView clears it.
     */
    private View contentView_;
    /**
     * Per-instance notifier that holds this fragment as its listener once init_ has run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the previous
        // one, so the registration inside init_ lands on onViewChangedNotifier_; the last step
        // puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and saved state are applied before super.onCreate, so the parent's onCreate
        // already sees orientation, the centre point, both exercise groups and the restored timer
        // values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup made in those
        // windows yields null views; the unchecked cast lets callers assign the result straight to
        // the field type.
        if (contentView_ == null) {
            return null;
        }
        return((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent takes priority; only otherwise is
        // training_layout_video_rest inflated, with attachToRoot false because the fragment's
        // container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_layout_video_rest, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the root and every bound view so that the old hierarchy is not reached after the
        // view is destroyed; onViewChanged binds them again the next time a view is created.
        super.onDestroyView();
        contentView_ = null;
        trainingVideoSmall = null;
        trainingProgress = null;
        trainingProgressBar = null;
        trainingName = null;
        trainingRestOver = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires only after super.onViewCreated, so the lookups in onViewChanged run
        // against the finished contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use is builder().orientation(o).centerX(x).centerY(y).nextExerciseGroup(g).build();
     * any argument that is left unset keeps the parent's field default.
     */
    public static TrainingRestFragment_ .FragmentBuilder_ builder() {
        return new TrainingRestFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        trainingVideoSmall = ((TextureVideoView) hasViews.internalFindViewById(R.id.training_video_small));
        trainingProgress = ((TextView) hasViews.internalFindViewById(R.id.training_progress));
        trainingProgressBar = ((CircularProgressBar) hasViews.internalFindViewById(R.id.training_progress_bar));
        trainingName = ((TextView) hasViews.internalFindViewById(R.id.training_name));
        trainingRestOver = hasViews.internalFindViewById(R.id.training_rest_over);
        // The click listener is attached only when the layout contains training_rest_over, and
        // each click is forwarded to the parent's trainingRestOver(View).
        if (trainingRestOver!= null) {
            trainingRestOver.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingRestFragment_ .this.trainingRestOver(view);
                }

            }
            );
        }
        // Runs after every view field is assigned, the base hook first and then the fragment's
        // own, so both can use the bound views.
        baseAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        // Each key is read only if it is present, so a missing argument leaves the field as it was
        // instead of resetting it to 0 or null; a null Bundle skips all five.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(ORIENTATION_ARG)) {
                orientation = args_.getInt(ORIENTATION_ARG);
            }
            if (args_.containsKey(CENTER_X_ARG)) {
                centerX = args_.getInt(CENTER_X_ARG);
            }
            if (args_.containsKey(CENTER_Y_ARG)) {
                centerY = args_.getInt(CENTER_Y_ARG);
            }
            if (args_.containsKey(GAP_EXERCISE_GROUP_ARG)) {
                // The cast throws ClassCastException if a different Serializable type was stored
                // under this key.
                gapExerciseGroup = ((ExerciseGroup) args_.getSerializable(GAP_EXERCISE_GROUP_ARG));
            }
            if (args_.containsKey(NEXT_EXERCISE_GROUP_ARG)) {
                nextExerciseGroup = ((ExerciseGroup) args_.getSerializable(NEXT_EXERCISE_GROUP_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These five keys must match the ones read in restoreSavedInstanceState_, which runs from
        // init_ on the next onCreate.
        outState.putBoolean("startExercise", startExercise);
        outState.putBoolean("started", started);
        outState.putBoolean("readygo", readygo);
        outState.putLong("mGap", mGap);
        outState.putLong("mTotalGap", mTotalGap);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null Bundle means a fresh start, so the flags and gaps keep their initial values;
        // otherwise any key missing from the Bundle reads as false or 0.
        if (savedInstanceState == null) {
            return ;
        }
        startExercise = savedInstanceState.getBoolean("startExercise");
        started = savedInstanceState.getBoolean("started");
        readygo = savedInstanceState.getBoolean("readygo");
        mGap = savedInstanceState.getLong("mGap");
        mTotalGap = savedInstanceState.getLong("mTotalGap");
    }

    @Override
    void startNext() {
        // Wraps the parent's startNext in a task handed to UiThreadExecutor with an empty id and
        // zero delay, so a call from any thread runs the parent's logic on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TrainingRestFragment_ .super.startNext();
            }

        }
        , 0);
    }

    /**
     * Each setter writes one key into the inherited args Bundle and returns this for chaining;
     * build creates the subclass, so the argument injection and view binding above apply.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TrainingRestFragment>
    {


        @Override
        public TrainingRestFragment build() {
            TrainingRestFragment_ fragment_ = new TrainingRestFragment_();
            // Arguments are set before the fragment is returned, and injectFragmentArguments_
            // reads them during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ orientation(int orientation) {
            args.putInt(ORIENTATION_ARG, orientation);
            return this;
        }

        public FragmentBuilder_ centerX(int centerX) {
            args.putInt(CENTER_X_ARG, centerX);
            return this;
        }

        public FragmentBuilder_ centerY(int centerY) {
            args.putInt(CENTER_Y_ARG, centerY);
            return this;
        }

        public FragmentBuilder_ gapExerciseGroup(ExerciseGroup gapExerciseGroup) {
            args.putSerializable(GAP_EXERCISE_GROUP_ARG, gapExerciseGroup);
            return this;
        }

        public FragmentBuilder_ nextExerciseGroup(ExerciseGroup nextExerciseGroup) {
            args.putSerializable(NEXT_EXERCISE_GROUP_ARG, nextExerciseGroup);
            return this;
        }

    }

}
