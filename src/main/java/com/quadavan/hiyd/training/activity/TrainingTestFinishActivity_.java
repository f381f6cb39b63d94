/*
 * Fills TrainingTestFinishActivity's fields from launch extras and saved state, and binds its
 * views and clicks. onCreate injects planId, testId, phase and the two label maps, restores
 * reportId, runs the parent's onCreate, then sets the layout. setContentView fires the notifier,
 * and onViewChanged looks up the views, attaches the close, next, finish and go-next handlers, and
 * calls bindData. IntentBuilder_ writes the same extra keys that injectExtras_ reads. Only
 * reportId is saved across recreation.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingTestFinishActivity_ extends TrainingTestFinishActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys written by IntentBuilder_ and read by injectExtras_; the two CONFIG keys hold the
     * label maps used by bindData.
     */
    public static final String FEEL_CONFIG_EXTRA = "feelConfig";
    public static final String STATUS_CONFIG_EXTRA = "statusConfig";
    public static final String PHASE_EXTRA = "phase";
    public static final String PLAN_ID_EXTRA = "planId";
    public static final String TEST_ID_EXTRA = "testId";
    /**
     * Notifier owned by this instance. setContentView fires it, and it reaches onViewChanged
     * through the listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so init_ registers with it. The previous notifier
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees the ids and configs. A
        // restored reportId lets finishBtn and goNextBtn submit after recreation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so views and bindData come after all fields
        // are filled.
        setContentView(R.layout.training_activity_training_test_finish);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a mismatched view type fails where the result is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Re-binds after every layout change. A second call reassigns the views and runs bindData
        // again.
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
     * Entry point for callers, for example
     * intent(ctx).planId(3L).testId(7L).phase(2).statusConfig(map).feelConfig(map).start().
     */
    public static TrainingTestFinishActivity_.IntentBuilder_ intent(Context context) {
        return new TrainingTestFinishActivity_.IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // form, overlay and goNextBtn stay plain View because only their visibility and clicks are
        // used.
        this.form = hasViews.internalFindViewById(R.id.form);
        this.overlay = hasViews.internalFindViewById(R.id.overlay);
        this.status = ((RadioGroup) hasViews.internalFindViewById(R.id.status));
        this.feel = ((RadioGroup) hasViews.internalFindViewById(R.id.feel));
        this.nextBtn = ((TextView) hasViews.internalFindViewById(R.id.nextBtn));
        this.finishBtn = ((TextView) hasViews.internalFindViewById(R.id.finishBtn));
        this.test_result_img = ((ImageView) hasViews.internalFindViewById(R.id.test_result_img));
        this.test_result = ((TextView) hasViews.internalFindViewById(R.id.test_result));
        this.goNextBtn = hasViews.internalFindViewById(R.id.goNextBtn);
        // Each handler below is attached only when its view exists in the layout.
        View view = hasViews.internalFindViewById(R.id.training_close);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingTestFinishActivity_.this.trainingClose();
                }
            }
            );
        }
        if (nextBtn!= null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingTestFinishActivity_.this.nextBtn();
                }
            }
            );
        }
        if (finishBtn!= null) {
            finishBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Passes the clicked view so finishBtn can read the tag set by the finishTest
                    // response.
                    TrainingTestFinishActivity_.this.finishBtn(view);
                }
            }
            );
        }
        if (goNextBtn!= null) {
            goNextBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingTestFinishActivity_.this.goNextBtn();
                }
            }
            );
        }
        // Runs last because bindData needs status, feel and the config maps, which are all set by
        // now.
        bindData();
    }

    private void injectExtras_() {
        // getExtras returns null when there are no extras; in that case every field keeps its
        // current value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // containsKey guards keep absent extras from resetting fields to 0.
            if (extras_.containsKey(PLAN_ID_EXTRA)) {
                this.planId = (extras_.getLong(PLAN_ID_EXTRA));
            }
            if (extras_.containsKey(TEST_ID_EXTRA)) {
                this.testId = (extras_.getLong(TEST_ID_EXTRA));
            }
            if (extras_.containsKey(PHASE_EXTRA)) {
                this.phase = (extras_.getInt(PHASE_EXTRA));
            }
            if (extras_.containsKey(FEEL_CONFIG_EXTRA)) {
                // The maps arrive as Serializable and the cast is unchecked, so key and value
                // types are not verified here.
                this.feelConfig = ((HashMap<Integer, String> ) extras_.getSerializable(FEEL_CONFIG_EXTRA));
            }
            if (extras_.containsKey(STATUS_CONFIG_EXTRA)) {
                this.statusConfig = ((HashMap<Integer, String> ) extras_.getSerializable(STATUS_CONFIG_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the new intent; keys absent from it keep the earlier values.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only reportId is saved; the ids and configs are read again from the intent when the
        // activity is recreated.
        outState.putLong("reportId", reportId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on first creation.
        if (savedInstanceState == null) {
            return ;
        }
        // getLong returns 0 when the key is absent.
        reportId = (savedInstanceState.getLong("reportId"));
    }

    /**
     * Collects extras and starts the activity, remembering the originating fragment so a result
     * returns to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TrainingTestFinishActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TrainingTestFinishActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context for building the intent.
            super(fragment.getActivity(), TrainingTestFinishActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TrainingTestFinishActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in this order: support fragment, then platform fragment, then an
            // Activity context. Any other context uses plain startActivity, which delivers no
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain further calls after the start.
            return new PostActivityStarter(context);
        }

        public TrainingTestFinishActivity_.IntentBuilder_ planId(long planId) {
            return ((TrainingTestFinishActivity_.IntentBuilder_) super.extra(PLAN_ID_EXTRA, planId));
        }

        public TrainingTestFinishActivity_.IntentBuilder_ testId(long testId) {
            return ((TrainingTestFinishActivity_.IntentBuilder_) super.extra(TEST_ID_EXTRA, testId));
        }

        public TrainingTestFinishActivity_.IntentBuilder_ phase(int phase) {
            return ((TrainingTestFinishActivity_.IntentBuilder_) super.extra(PHASE_EXTRA, phase));
        }

        /**
         * The map is stored as a Serializable extra and read back with getSerializable.
         */
        public TrainingTestFinishActivity_.IntentBuilder_ feelConfig(HashMap<Integer, String> feelConfig) {
            return ((TrainingTestFinishActivity_.IntentBuilder_) super.extra(FEEL_CONFIG_EXTRA, feelConfig));
        }

        public TrainingTestFinishActivity_.IntentBuilder_ statusConfig(HashMap<Integer, String> statusConfig) {
            return ((TrainingTestFinishActivity_.IntentBuilder_) super.extra(STATUS_CONFIG_EXTRA, statusConfig));
        }

    }

}
