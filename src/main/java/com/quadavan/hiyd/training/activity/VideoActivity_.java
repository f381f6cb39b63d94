/*
 * Lets the training video screen take its launch arguments from Intent extras, keep its training
 * progress across recreation, and have its views located and click handlers attached before its
 * own setup runs. onCreate registers this activity with its own OnViewChangedNotifier, reads
 * extras and any saved state into the inherited fields, runs the base onCreate, then sets the
 * layout. That setContentView call triggers onViewChanged, which looks up the views, attaches
 * click handlers and finally calls onAfterViews. The nested IntentBuilder_ writes extras under the
 * same keys that injectExtras_ reads back, and starts the screen from a Context, a platform
 * Fragment or an androidx Fragment.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.InVideoFileInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoActivity_
    extends VideoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These strings are the keys shared by the builder setters, injectExtras_ and the saved-state
     * methods; all of them must change together, or values will silently fall back to field
     * defaults.
     */
    public final static String IN_VIDEO_FILE_INFO_EXTRA = "inVideoFileInfo";
    public final static String ID_EXTRA = "id";
    public final static String JOIN_ID_EXTRA = "joinId";
    public final static String PHASE_EXTRA = "phase";
    public final static String BGMS_EXTRA = "bgms";
    public final static String PLAN_TEST_ID_EXTRA = "planTestId";
    public final static String DAY_INDEX_EXTRA = "dayIndex";
    public final static String IS_LOOP_EXTRA = "isLoop";
    public final static String SPECIAL_EXTRA = "special";
    public final static String FEEL_CONFIG_EXTRA = "feelConfig";
    public final static String STATUS_CONFIG_EXTRA = "statusConfig";
    public final static String EXERCISE_GROUPS_EXTRA = "exerciseGroups";
    /**
     * Each instance owns its notifier, so the view-changed callback it raises reaches only the
     * listeners registered while it was the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier current before init_ is what lets
        // registerOnViewChangedListener(this) in init_ attach to it; the previous notifier is put
        // back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Extras and saved state are already in the fields here, so the base onCreate can read
        // them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called only after the previous notifier is restored; it still reaches this activity's
        // notifier through the overridden setContentView, which fires onViewChanged.
        setContentView(R.layout.training_activity_video);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fullscreen flag is set before any content view exists, so the first layout already
        // fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        injectExtras_();
        // Saved state is applied after the extras, so on recreation the saved value wins for every
        // key both of them carry, such as id, phase or exerciseGroups.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the base call, so onViewChanged always sees
        // the newly inflated hierarchy whichever overload is used.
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
     * Entry point for building a launch Intent; chain the extra setters, then start or
     * startForResult.
     */
    public static VideoActivity_.IntentBuilder_ intent(Context context) {
        return new VideoActivity_.IntentBuilder_(context);
    }

    public static VideoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VideoActivity_.IntentBuilder_(fragment);
    }

    public static VideoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new VideoActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Runs once per setContentView call, so calling setContentView again binds the fields and
     * listeners a second time and runs onAfterViews again.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout declares these ids with these widget types; a different
        // widget type would throw ClassCastException here.
        root = (RelativeLayout) hasViews.internalFindViewById(R.id.root);
        trainingBase = (RelativeLayout) hasViews.internalFindViewById(R.id.training_base);
        trainingOp = (RelativeLayout) hasViews.internalFindViewById(R.id.training_op);
        trainingOverlay = (RelativeLayout) hasViews.internalFindViewById(R.id.training_overlay);
        full = hasViews.internalFindViewById(R.id.full);
        trainingVideo = (TextureVideoView) hasViews.internalFindViewById(R.id.training_video);
        trainingClose = hasViews.internalFindViewById(R.id.training_close);
        // A listener is attached only when the id exists in the inflated layout, so a layout
        // without one of these views still loads.
        if (trainingOp!= null) {
            trainingOp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.trainingOp(view);
                }

            }
            );
        }
        if (full!= null) {
            full.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.full(view);
                }

            }
            );
        }
        if (trainingClose!= null) {
            trainingClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoActivity_.this.trainingClose(view);
                }

            }
            );
        }
        // Called last, so every view field above is already assigned when the base setup code
        // runs.
        onAfterViews();
    }

    private void injectExtras_() {
        // Without extras every field keeps the value it already holds.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is copied only when present, so an extra that was never set leaves the
            // field at its default instead of forcing 0, false or null.
            if (extras_.containsKey("id")) {
                id = extras_.getLong("id");
            }
            if (extras_.containsKey("dayIndex")) {
                dayIndex = extras_.getInt("dayIndex");
            }
            if (extras_.containsKey("bgms")) {
                bgms = extras_.getString("bgms");
            }
            if (extras_.containsKey("exerciseGroups")) {
                // Unchecked cast: the builder stores an ArrayList of ExerciseGroup under this key,
                // and a value of another type would fail only when its elements are used.
                exerciseGroups = ((ArrayList<ExerciseGroup> ) extras_.getSerializable("exerciseGroups"));
            }
            if (extras_.containsKey("joinId")) {
                joinId = extras_.getLong("joinId");
            }
            if (extras_.containsKey("phase")) {
                phase = extras_.getInt("phase");
            }
            if (extras_.containsKey("planTestId")) {
                planTestId = extras_.getLong("planTestId");
            }
            if (extras_.containsKey("isLoop")) {
                isLoop = extras_.getBoolean("isLoop");
            }
            if (extras_.containsKey("special")) {
                special = extras_.getInt("special");
            }
            if (extras_.containsKey("feelConfig")) {
                feelConfig = ((HashMap<Integer, String> ) extras_.getSerializable("feelConfig"));
            }
            if (extras_.containsKey("statusConfig")) {
                statusConfig = ((HashMap<Integer, String> ) extras_.getSerializable("statusConfig"));
            }
            if (extras_.containsKey("inVideoFileInfo")) {
                inVideoFileInfo = ((InVideoFileInfo) extras_.getSerializable("inVideoFileInfo"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras makes a replacement Intent update the same fields; the views are not
        // bound again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only these fields survive recreation through the Bundle; isLoop, special, feelConfig,
        // statusConfig and inVideoFileInfo are not saved and come back only through injectExtras_
        // reading the Intent again.
        savedInstanceState.putLong("id", id);
        savedInstanceState.putInt("dayIndex", dayIndex);
        savedInstanceState.putString("bgms", bgms);
        savedInstanceState.putSerializable("exerciseGroups", exerciseGroups);
        savedInstanceState.putLong("joinId", joinId);
        savedInstanceState.putInt("phase", phase);
        savedInstanceState.putLong("planTestId", planTestId);
        savedInstanceState.putInt("exerciseGroupIndex", exerciseGroupIndex);
        savedInstanceState.putInt("mOrientation", mOrientation);
        savedInstanceState.putInt("mProgress", mProgress);
        savedInstanceState.putInt("mProgressCount", mProgressCount);
        savedInstanceState.putLong("mOpShowTime", mOpShowTime);
        savedInstanceState.putBoolean("mExerciseStart", mExerciseStart);
        savedInstanceState.putBoolean("mReadyGo", mReadyGo);
        savedInstanceState.putLong("mExerciseUseTime", mExerciseUseTime);
        savedInstanceState.putLong("mExerciseTime", mExerciseTime);
        savedInstanceState.putLong("mMaxExerciseTime", mMaxExerciseTime);
        savedInstanceState.putBoolean("mHasRest", mHasRest);
        savedInstanceState.putLong("mExerciseTotalTime", mExerciseTotalTime);
        savedInstanceState.putSerializable("reports", reports);
        savedInstanceState.putBoolean("tipsMisson", tipsMisson);
        savedInstanceState.putBoolean("mPause", mPause);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null Bundle means a fresh start rather than recreation, so the values from the extras
        // stay.
        if (savedInstanceState == null) {
            return ;
        }
        // Every key here is written by onSaveInstanceState, so the Bundle getters find a stored
        // value rather than falling back to their defaults.
        id = savedInstanceState.getLong("id");
        dayIndex = savedInstanceState.getInt("dayIndex");
        bgms = savedInstanceState.getString("bgms");
        exerciseGroups = ((ArrayList<ExerciseGroup> ) savedInstanceState.getSerializable("exerciseGroups"));
        joinId = savedInstanceState.getLong("joinId");
        phase = savedInstanceState.getInt("phase");
        planTestId = savedInstanceState.getLong("planTestId");
        exerciseGroupIndex = savedInstanceState.getInt("exerciseGroupIndex");
        mOrientation = savedInstanceState.getInt("mOrientation");
        mProgress = savedInstanceState.getInt("mProgress");
        mProgressCount = savedInstanceState.getInt("mProgressCount");
        mOpShowTime = savedInstanceState.getLong("mOpShowTime");
        mExerciseStart = savedInstanceState.getBoolean("mExerciseStart");
        mReadyGo = savedInstanceState.getBoolean("mReadyGo");
        mExerciseUseTime = savedInstanceState.getLong("mExerciseUseTime");
        mExerciseTime = savedInstanceState.getLong("mExerciseTime");
        mMaxExerciseTime = savedInstanceState.getLong("mMaxExerciseTime");
        mHasRest = savedInstanceState.getBoolean("mHasRest");
        mExerciseTotalTime = savedInstanceState.getLong("mExerciseTotalTime");
        // Raw cast of the saved list; its element type is whatever the base class put into
        // reports.
        reports = ((ArrayList) savedInstanceState.getSerializable("reports"));
        tipsMisson = savedInstanceState.getBoolean("tipsMisson");
        mPause = savedInstanceState.getBoolean("mPause");
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, and it decides in startForResult which component
         * receives the result.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the builder's context; the fragment itself is
            // kept so the result goes back to it.
            super(fragment.getActivity(), VideoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VideoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is checked first, then a platform fragment, then the plain
            // context; the support path passes no launch options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A Context that is not an Activity cannot receive a result, so this
                        // branch just starts the screen and ignores requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            // Returned so the caller can chain a transition after the launch.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ id(long id) {
            // Each setter stores its value under the key that injectExtras_ reads, for example
            // id(42L) makes the started screen's id field 42.
            return super.extra("id", id);
        }

        public IntentBuilder_ dayIndex(int dayIndex) {
            return super.extra("dayIndex", dayIndex);
        }

        public IntentBuilder_ bgms(String bgms) {
            return super.extra("bgms", bgms);
        }

        public IntentBuilder_ exerciseGroups(ArrayList<ExerciseGroup> exerciseGroups) {
            return super.extra("exerciseGroups", exerciseGroups);
        }

        public IntentBuilder_ joinId(long joinId) {
            return super.extra("joinId", joinId);
        }

        public IntentBuilder_ phase(int phase) {
            return super.extra("phase", phase);
        }

        public IntentBuilder_ planTestId(long planTestId) {
            return super.extra("planTestId", planTestId);
        }

        public IntentBuilder_ isLoop(boolean isLoop) {
            return super.extra("isLoop", isLoop);
        }

        public IntentBuilder_ special(int special) {
            return super.extra("special", special);
        }

        /**
         * HashMap is Serializable, which is how injectExtras_ can read this back with
         * getSerializable.
         */
        public IntentBuilder_ feelConfig(HashMap<Integer, String> feelConfig) {
            return super.extra("feelConfig", feelConfig);
        }

        public IntentBuilder_ statusConfig(HashMap<Integer, String> statusConfig) {
            return super.extra("statusConfig", statusConfig);
        }

        public IntentBuilder_ inVideoFileInfo(InVideoFileInfo inVideoFileInfo) {
            return super.extra("inVideoFileInfo", inVideoFileInfo);
        }

    }

}
