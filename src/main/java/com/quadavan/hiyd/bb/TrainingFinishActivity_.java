/*
 * Supplies TrainingFinishActivity's extras, state saving, view binding, click wiring and intent
 * builder. onCreate registers with this activity's notifier, reads the extras and then any saved
 * state, calls the superclass, and only then sets the layout. Setting content notifies
 * onViewChanged, which finds the two text views, attaches the click handlers and calls
 * onAfterViews. The intent builder writes the same keys that injectExtras_ reads.
 */
package com.quadavan.hiyd.bb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingFinishActivity_
        extends TrainingFinishActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Shared keys for intent extras and saved state; the builder, injectExtras_,
     * onSaveInstanceState and restoreSavedInstanceState_ all use them.
     */
    public final static String M_EXERCISE_TOTAL_TIME_EXTRA = "mExerciseTotalTime";
    public final static String DIFFICULTY_EXTRA = "difficulty";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after onCreate, so extras and saved state are already in the fields
        // when onAfterViews runs.
        setContentView(R.layout.bb_activity_training_finish);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Saved state is read after the extras, so after recreation the saved values replace the
     * intent's.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView form notifies, so any new content rebinds the views and reruns
        // onAfterViews.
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

    public static TrainingFinishActivity_.IntentBuilder_ intent(Context context) {
        return new TrainingFinishActivity_.IntentBuilder_(context);
    }

    public static TrainingFinishActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TrainingFinishActivity_.IntentBuilder_(fragment);
    }

    public static TrainingFinishActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new TrainingFinishActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        timeSpendTv = ((TextView) hasViews.internalFindViewById(R.id.timeSpendTv));
        calorieSpendValue = ((TextView) hasViews.internalFindViewById(R.id.calorieSpendValue));
        View view_nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        View view_trainingClose = hasViews.internalFindViewById(R.id.training_close);
        // A button missing from the layout is left without a handler.
        if (view_nextBtn!= null) {
            view_nextBtn.setOnClickListener(new View.OnClickListener() {


            @Override
                public void onClick(View view) {
                    TrainingFinishActivity_.this.nextBtn(view);
                }

            });
        }
        if (view_trainingClose!= null) {
            view_trainingClose.setOnClickListener(new View.OnClickListener() {


            @Override
                public void onClick(View view) {
                    TrainingFinishActivity_.this.trainingClose();
                }

            });
        }
        onAfterViews();
    }

    /**
     * Only keys that are present are copied; absent ones keep their current values, which are 0 on
     * first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DIFFICULTY_EXTRA)) {
                difficulty = extras_.getInt(DIFFICULTY_EXTRA);
            }
            if (extras_.containsKey(M_EXERCISE_TOTAL_TIME_EXTRA)) {
                mExerciseTotalTime = extras_.getLong(M_EXERCISE_TOTAL_TIME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The extras are read again, but the summary text is not recomputed until onAfterViews
        // runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(DIFFICULTY_EXTRA, difficulty);
        outState.putLong(M_EXERCISE_TOTAL_TIME_EXTRA, mExerciseTotalTime);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a fresh start there is nothing to restore; otherwise both values are read, and
        // onSaveInstanceState always writes both.
        if (savedInstanceState == null) {
            return ;
        }
        difficulty = savedInstanceState.getInt(DIFFICULTY_EXTRA);
        mExerciseTotalTime = savedInstanceState.getLong(M_EXERCISE_TOTAL_TIME_EXTRA);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<TrainingFinishActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TrainingFinishActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TrainingFinishActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TrainingFinishActivity_.class);
            fragmentSupport_ = fragment;
        }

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
         * Each setter stores its value under the key that injectExtras_ reads.
         */
        public TrainingFinishActivity_.IntentBuilder_ difficulty(int difficulty) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(DIFFICULTY_EXTRA, difficulty));
        }

        public TrainingFinishActivity_.IntentBuilder_ mExerciseTotalTime(long mExerciseTotalTime) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(M_EXERCISE_TOTAL_TIME_EXTRA, mExerciseTotalTime));
        }

    }

}
