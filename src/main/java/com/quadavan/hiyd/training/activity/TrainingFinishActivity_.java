/*
 * Wires TrainingFinishActivity to its layout, its launch extras and its saved state. onCreate
 * copies intent extras and any saved bundle into the parent's fields before the parent's onCreate
 * runs, and only then sets the layout. Each setContentView variant fires the view-changed
 * notifier, which calls onViewChanged; that method looks up the pager, indicator, next button and
 * close view, then calls bindData. The nested IntentBuilder_ writes the same extra keys that
 * injectExtras_ reads, so the key constants are the contract between callers and this screen.
 * showTrainingAlarm is overridden to run the parent version on the UI thread after a delay.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.local.TrainingReport;
import com.quadavan.hiyd.training.view.Indicator;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingFinishActivity_ extends TrainingFinishActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them.
     * M_EXERCISE_TOTAL_TIME_EXTRA and REPORTS_EXTRA are also reused as saved-state keys.
     */
    public static final String M_EXERCISE_TOTAL_TIME_EXTRA = "mExerciseTotalTime";
    public static final String REPORTS_EXTRA = "reports";
    public static final String IS_LOOP_EXTRA = "isLoop";
    public static final String JOIN_ID_EXTRA = "joinId";
    public static final String DAY_INDEX_EXTRA = "dayIndex";
    public static final String SPECIAL_EXTRA = "special";
    public static final String ID_EXTRA = "id";
    /**
     * Notifier owned by this instance. setContentView calls its notifyViewChanged, which reaches
     * onViewChanged through the listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in init_ attaches to it. The
        // previously current notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and saved state are applied before super.onCreate, so the parent's onCreate
        // already sees id, reports and the other fields. Restore runs after injection, so saved
        // values win for mExerciseTotalTime and reports.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so view lookup and bindData happen only after
        // every field has been filled.
        setContentView(R.layout.training_activity_training_finish);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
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
        // Re-binds after every layout change. A second setContentView call reassigns the view
        // fields and runs bindData again.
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
     * Entry point for callers, for example intent(ctx).id(5L).reports(list).start(), which fills
     * an Intent with the extras injectExtras_ later reads.
     */
    public static TrainingFinishActivity_.IntentBuilder_ intent(Context context) {
        return new TrainingFinishActivity_.IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These lookups are not null-checked; an id missing from the layout leaves the field null.
        this.viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        this.indicator = ((Indicator) hasViews.internalFindViewById(R.id.indicator));
        this.nextBtn = ((Button) hasViews.internalFindViewById(R.id.nextBtn));
        View view = hasViews.internalFindViewById(R.id.training_close);
        // The close view is optional; without it no click handler is attached.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingFinishActivity_.this.trainingClose();
                }
            }
            );
        }
        // Called last so bindData can use the view fields assigned just above.
        bindData();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras; in that case every field keeps
        // its current value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each key is tested with containsKey, so an absent extra leaves the field as it was
            // instead of resetting it to 0 or false.
            if (extras_.containsKey(ID_EXTRA)) {
                this.id = (extras_.getLong(ID_EXTRA));
            }
            if (extras_.containsKey(DAY_INDEX_EXTRA)) {
                this.dayIndex = (extras_.getInt(DAY_INDEX_EXTRA));
            }
            if (extras_.containsKey(JOIN_ID_EXTRA)) {
                this.joinId = (extras_.getLong(JOIN_ID_EXTRA));
            }
            if (extras_.containsKey(IS_LOOP_EXTRA)) {
                this.isLoop = (extras_.getBoolean(IS_LOOP_EXTRA));
            }
            if (extras_.containsKey(M_EXERCISE_TOTAL_TIME_EXTRA)) {
                this.mExerciseTotalTime = (extras_.getLong(M_EXERCISE_TOTAL_TIME_EXTRA));
            }
            if (extras_.containsKey(SPECIAL_EXTRA)) {
                this.special = (extras_.getInt(SPECIAL_EXTRA));
            }
            if (extras_.containsKey(REPORTS_EXTRA)) {
                // The list travels as a Serializable and the cast is unchecked, so element types
                // are not verified here.
                this.reports = ((ArrayList<TrainingReport> ) extras_.getSerializable(REPORTS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the new intent; keys absent from it keep the values taken from the
        // earlier intent.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these four values are saved. id, dayIndex, joinId, isLoop and special are read
        // again from the intent when the activity is recreated.
        outState.putLong(M_EXERCISE_TOTAL_TIME_EXTRA, mExerciseTotalTime);
        outState.putSerializable(REPORTS_EXTRA, reports);
        outState.putString("uuid", uuid);
        outState.putString("postId", postId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on first creation, so the values from extras stand.
        if (savedInstanceState == null) {
            return ;
        }
        // Overwrites the values just injected from extras. An absent key gives 0 or null here
        // rather than keeping the extra's value.
        mExerciseTotalTime = (savedInstanceState.getLong(M_EXERCISE_TOTAL_TIME_EXTRA));
        reports = ((ArrayList<TrainingReport> ) savedInstanceState.getSerializable(REPORTS_EXTRA));
        uuid = (savedInstanceState.getString("uuid"));
        postId = (savedInstanceState.getString("postId"));
    }

    @Override
    void showTrainingAlarm() {
        // Runs the parent's showTrainingAlarm on the UI thread 400 ms later, so this call returns
        // at once and the alarm appears afterwards.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TrainingFinishActivity_.super.showTrainingAlarm();
            }
        }
        , 400L);
    }

    /**
     * Collects extras and starts the activity. It remembers the fragment it was built from so a
     * result can return to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TrainingFinishActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TrainingFinishActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context for building the intent.
            super(fragment.getActivity(), TrainingFinishActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TrainingFinishActivity_.class);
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

        public TrainingFinishActivity_.IntentBuilder_ id(long id) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(ID_EXTRA, id));
        }

        public TrainingFinishActivity_.IntentBuilder_ dayIndex(int dayIndex) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(DAY_INDEX_EXTRA, dayIndex));
        }

        public TrainingFinishActivity_.IntentBuilder_ joinId(long joinId) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(JOIN_ID_EXTRA, joinId));
        }

        public TrainingFinishActivity_.IntentBuilder_ isLoop(boolean isLoop) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(IS_LOOP_EXTRA, isLoop));
        }

        public TrainingFinishActivity_.IntentBuilder_ mExerciseTotalTime(long mExerciseTotalTime) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(M_EXERCISE_TOTAL_TIME_EXTRA, mExerciseTotalTime));
        }

        public TrainingFinishActivity_.IntentBuilder_ special(int special) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(SPECIAL_EXTRA, special));
        }

        /**
         * The list is stored as a Serializable extra under REPORTS_EXTRA and read back with
         * getSerializable.
         */
        public TrainingFinishActivity_.IntentBuilder_ reports(ArrayList<TrainingReport> reports) {
            return ((TrainingFinishActivity_.IntentBuilder_) super.extra(REPORTS_EXTRA, reports));
        }

    }

}
