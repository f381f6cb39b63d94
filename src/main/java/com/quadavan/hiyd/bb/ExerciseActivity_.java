/*
 * Subclass of ExerciseActivity that wires its annotations: it copies intent extras into exercises
 * and exerciseIndex, binds every view field by id, attaches click handlers and then calls
 * setupToolbar and onAfterViews. onCreate registers this instance with a private notifier, injects
 * the extras, runs the parent onCreate and then sets the layout. setContentView fires the
 * notifier, which invokes onViewChanged. The extras are therefore in place before onAfterViews
 * reads exerciseIndex. IntentBuilder_ starts the screen, storing the list and index under the same
 * keys that injectExtras_ reads.
 */
package com.quadavan.hiyd.bb;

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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.resp.Exercise;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExerciseActivity_
    extends ExerciseActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder methods and injectExtras_; if the two used different
     * strings, the values would never reach the fields.
     */
    public final static String EXERCISE_INDEX_EXTRA = "exerciseIndex";
    public final static String EXERCISES_EXTRA = "exercises";
    /**
     * Per-instance notifier that collects the listener registered during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on
        // onViewChangedNotifier_. The previous notifier is restored right after the parent
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which binds the views and runs
        // onAfterViews, so this step must come after the extras are injected.
        setContentView(R.layout.bb_activity_exercise);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type; a view of another class fails with
        // ClassCastException at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies after the layout is set, so fields and listeners
        // are bound again whenever the content is replaced.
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

    public static ExerciseActivity_.IntentBuilder_ intent(Context context) {
        return new ExerciseActivity_.IntentBuilder_(context);
    }

    public static ExerciseActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ExerciseActivity_.IntentBuilder_(fragment);
    }

    public static ExerciseActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ExerciseActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave their fields null, since findViewById returns null for
        // them.
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        trainingClose = hasViews.internalFindViewById(R.id.training_close);
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        name = hasViews.internalFindViewById(R.id.name);
        step = hasViews.internalFindViewById(R.id.step);
        breath = hasViews.internalFindViewById(R.id.breath);
        feel = hasViews.internalFindViewById(R.id.feel);
        qa = hasViews.internalFindViewById(R.id.qa);
        trainingPoints = hasViews.internalFindViewById(R.id.trainingPoints);
        equipments = hasViews.internalFindViewById(R.id.equipments);
        stepLabel = hasViews.internalFindViewById(R.id.stepLabel);
        breathLabel = hasViews.internalFindViewById(R.id.breathLabel);
        feelLabel = hasViews.internalFindViewById(R.id.feelLabel);
        qaLabel = hasViews.internalFindViewById(R.id.qaLabel);
        pointLabel = hasViews.internalFindViewById(R.id.pointLabel);
        muscleFront = hasViews.internalFindViewById(R.id.muscleFront);
        muscleBack = hasViews.internalFindViewById(R.id.muscleBack);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        training_progress = hasViews.internalFindViewById(R.id.training_progress);
        training_progress_total = hasViews.internalFindViewById(R.id.training_progress_total);
        previousBtn = hasViews.internalFindViewById(R.id.previousBtn);
        nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        video = hasViews.internalFindViewById(R.id.video);
        {
            // The close handler goes on the view with id close, separate from the trainingClose
            // field bound to training_close. The null check skips layouts without that view.
            View view = hasViews.internalFindViewById(R.id.close);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ExerciseActivity_.this.close();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.previousBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ExerciseActivity_.this.previousBtn(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.nextBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ExerciseActivity_.this.nextBtn(view);
                    }

                }
                );
            }
        }
        // Runs after every field and listener is bound, so onAfterViews can use video and the
        // arrow buttons.
        setupToolbar();
        onAfterViews();
    }

    /**
     * Only keys actually present overwrite the fields; otherwise exerciseIndex stays 0 and
     * exercises stays null. The list is read back as a Serializable.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EXERCISE_INDEX_EXTRA)) {
                exerciseIndex = extras_.getInt(EXERCISE_INDEX_EXTRA);
            }
            if (extras_.containsKey(EXERCISES_EXTRA)) {
                exercises = ((ArrayList<Exercise> ) extras_.getSerializable(EXERCISES_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent has its extras re-read into the fields; nothing here reloads the
        // screen.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Fluent starter: intent(context).exercises(list).exerciseIndex(2) puts both extras on the
     * intent that opens ExerciseActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ExerciseActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExerciseActivity_.class);
        }

        /**
         * For a fragment, its activity supplies the context, and the fragment is kept so
         * startForResult can launch through it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ExerciseActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ExerciseActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in order: support fragment, then platform fragment, then an Activity
         * context. Any other context falls back to startActivity, which delivers no result.
         * lastOptions is not passed on the support-fragment path.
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

        public ExerciseActivity_.IntentBuilder_ exerciseIndex(int exerciseIndex) {
            return super.extra(EXERCISE_INDEX_EXTRA, exerciseIndex);
        }

        public ExerciseActivity_.IntentBuilder_ exercises(ArrayList<Exercise> exercises) {
            return super.extra(EXERCISES_EXTRA, exercises);
        }

    }

}
