/*
 * Runs a workout session that steps through a list of exercise groups, playing each exercise's
 * video alongside background music, commentary and coach audio. Control moves through
 * onEventMainThread handlers, called directly or reached through EventBus posts. A route-start
 * event picks and plays the group at exerciseGroupIndex. A start event resets the per-exercise
 * timers and cues the coach. A route-end event moves forward, back or skips, and puts a rest
 * overlay fragment between exercises. When the index passes the last group, the session opens a
 * finish screen and closes itself.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.local.TrainingReport;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FinishRequest;
import com.quadavan.hiyd.training.db.remote.InVideoFileInfo;
import com.quadavan.hiyd.training.event.TrainingChooseLevelEvent;
import com.quadavan.hiyd.training.event.TrainingOpEvent;
import com.quadavan.hiyd.training.event.TrainingReadyGoEvent;
import com.quadavan.hiyd.training.event.TrainingRestOverEvent;
import com.quadavan.hiyd.training.event.TrainingResumeEvent;
import com.quadavan.hiyd.training.event.TrainingRouteEndEvent;
import com.quadavan.hiyd.training.event.TrainingRouteStartEvent;
import com.quadavan.hiyd.training.event.TrainingStartEvent;
import com.quadavan.hiyd.training.event.TrainingStartExerciseEvent;
import com.quadavan.hiyd.training.fragment.ChooseLevelFragment_;
import com.quadavan.hiyd.training.fragment.TrainingBaseFragment;
import com.quadavan.hiyd.training.fragment.TrainingMediaFragment;
import com.quadavan.hiyd.training.fragment.TrainingMediaFragment_;
import com.quadavan.hiyd.training.fragment.TrainingRestFragment_;
import com.quadavan.hiyd.training.framework.ExerciseGroupUtils;
import com.quadavan.hiyd.training.player.BackgroundMedia;
import com.quadavan.hiyd.training.player.CoachMedia;
import com.quadavan.hiyd.training.player.CommentaryMedia;
import com.quadavan.hiyd.training.view.TrainingVideoLandView_;
import com.quadavan.hiyd.training.view.TrainingVideoView;
import com.quadavan.hiyd.training.view.TrainingVideoView_;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.log.ClickLog;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@EActivity(R.layout.training_video)
public class VideoActivity extends BaseActivity implements TrainingBaseFragment.FragmentListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, CoachMedia.Callback{

	@ViewById(R.id.training_base)
	RelativeLayout trainingBase;
	@ViewById(R.id.training_overlay)
	RelativeLayout trainingOverlay;
	@ViewById(R.id.training_video)
	TextureVideoView trainingVideo;
	@ViewById(R.id.training_op)
	RelativeLayout trainingOp;
	@ViewById(R.id.video_full)
	View full;
	@ViewById(R.id.video_close)
	View trainingClose;

	@ViewById(R.id.root)
	RelativeLayout root;
	TrainingVideoView trainingVideoView;

	/**
	 * Full ordered session, including rest entries (type 2); startTraining writes its _groupCount,
	 * _groupNo and _gender fields in place.
	 */
	@Extra
	ArrayList<ExerciseGroup> exerciseGroups;
	@Extra
	long id;
	@Extra
	int dayIndex;
	/**
	 * Position of the current group in exerciseGroups; route-end handling and the next/previous
	 * helpers move it as the session advances.
	 */
	@Extra
	int exerciseGroupIndex;
	@Extra
	boolean isLoop;
	@Extra
	long joinId;
	/**
	 * A value of 1 switches the video view into yoga mode, where the video's own completion ends
	 * an exercise.
	 */
	@Extra
	int special;
	/**
	 * A value above zero marks a training test; this hides the level button and sends the finish
	 * to the test-finish screen.
	 */
	@Extra
	long planTestId;
	@Extra
	int phase;
	@Extra
	HashMap<Integer, String> feelConfig;
	@Extra
	HashMap<Integer, String> statusConfig;

	/**
	 * When present, a demo video plays first, and training starts only once it returns to
	 * onActivityResult.
	 */
	@Extra
	InVideoFileInfo inVideoFileInfo;

	OrientationEventListener mLandOrientationListener;
	OrientationEventListener mPortOrientationListener;
	/**
	 * Time at which the overlay controls were last shown. Zero means there is nothing to
	 * auto-hide, so onSecond stops posting hide events.
	 */
	long mOpShowTime = -1L;
	long mExerciseUseTime;
	long mExerciseTotalTime;
	/**
	 * Elapsed time of the current exercise in milliseconds, capped at mMaxExerciseTime.
	 * mExerciseTotalTime keeps growing across the whole session.
	 */
	long mExerciseTime = -1L;
	long mMaxExerciseTime = -1L;
	int mProgressCount;
	int mProgress;
	/**
	 * Holds the requested orientation, passed to fragments and reapplied by the orientation
	 * listeners when auto-rotate is off.
	 */
	int mOrientation;
	/**
	 * Set when a rest came before the next start so the coach start cue can take it into account;
	 * cleared after each start event.
	 */
	boolean mHasRest;
	boolean mPause;
	/**
	 * True once the first exercise has been routed to; onResume then resumes all media instead of
	 * only background music.
	 */
	boolean mExerciseStart;
	boolean mReadyGo;
	/**
	 * One TrainingReport per finished or long-enough skipped exercise; the finish screen and the
	 * exit dialog both read it.
	 */
	ArrayList<TrainingReport> reports = new ArrayList<>();

	BackgroundMedia backgroundMedia;
	CommentaryMedia commentaryMedia;
	CoachMedia coachMedia;

	String bgms;
	boolean tipsMisson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Enabled only while the screen is landscape. If system auto-rotate is off, or the setting
        // can't be read (flag stays 0), it re-locks to mOrientation. Otherwise it releases the
        // lock to SCREEN_ORIENTATION_SENSOR once the device reads between 80 and 100 or between
        // 260 and 280 degrees; for example, 90 qualifies and 45 does not.
        mLandOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
				int flag = 0;
				try {
					flag = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				if(flag == 0){
					setRequestedOrientation(mOrientation);
				}
				else {
					if ((orientation < 100) && (orientation > 80) || (orientation < 280) && (orientation > 260)) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}

            }
        };
		// Both listeners start disabled; onConfigurationChanged enables the one that matches the
		// new orientation.
		mLandOrientationListener.disable();

        // Portrait counterpart: it releases the lock to the sensor when the reading is below 10,
        // above 350, or between 170 and 190 degrees.
        mPortOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL ) {
            @Override
            public void onOrientationChanged(int orientation) {
				int flag = 0;
				try {
					flag = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				if(flag == 0){
					setRequestedOrientation(mOrientation);
				}
				else {
					if ((orientation < 10) || (orientation > 350) || (orientation < 190) && (orientation > 170)) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}

            }
        };
		mPortOrientationListener.disable();
	}

	@AfterViews
	void onAfterViews() {
		// Yoga mode must be set before addTrainingOp, which copies trainingVideo.isYoga() into the
		// control view.
		if(special == 1){
			trainingVideo.setYoga(true);
		}
		addTrainingOp(getResources().getConfiguration().orientation);
		Context context = getApplicationContext();
		// The players are created before the exerciseGroups null check, so onDestroy can release
		// them even when the activity finishes at once.
		backgroundMedia = new BackgroundMedia(context, bgms);
		commentaryMedia = new CommentaryMedia(context);
		coachMedia = new CoachMedia(context, this);
		trainingVideo.setOnCompletionListener(this);
		trainingVideo.setOnErrorListener(this);
		if(exerciseGroups == null){
			finish();
			return;
		}
		if(inVideoFileInfo != null){
			VideoDemoActivity_.intent(this).url(inVideoFileInfo.url).canJump(true).startForResult(3);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
		}
		else{
			startTraining();
		}

	}

	/**
	 * Prepares the per-group counters, then routes straight to the current group with a nonzero
	 * start type so that its video plays.
	 */
	@UiThread
	void startTraining(){
		try{
			ExerciseGroup last = null;
			// First pass: consecutive non-rest groups that share a mainExerciseId form a run. The
			// run head counts the run and each member gets its 1-based number. Rest groups are
			// skipped without breaking a run. For example, A, A, rest, A, B gives A's head a count
			// of 3 with numbers 1, 2 and 3, and gives B 1.
			for(int i=0;i<exerciseGroups.size();i++){
				ExerciseGroup exerciseGroup = exerciseGroups.get(i);
				if(exerciseGroup.type == 2){
					continue;
				}

				if(last != null && last.mainExerciseId == exerciseGroup.mainExerciseId){
					last._groupCount+=1;
					exerciseGroup._groupNo = last._groupCount;

				}
				else{
					exerciseGroup._groupCount = 1;
					exerciseGroup._groupNo = 1;
					last = exerciseGroup;
				}

			}
			// Second pass: each non-rest group copies _groupCount from the earliest group in the
			// list with the same mainExerciseId. For example, in A, A, B, A the last A (its own
			// run of 1) takes the value 2. Every group, rest groups included, gets _gender first.
			for(int i=0;i<exerciseGroups.size();i++){
				ExerciseGroup current = exerciseGroups.get(i);
				current._gender = HiApplication.COACH_GENDER != HiApplication.USER_GENDER ? HiApplication.COACH_GENDER : HiApplication.USER_GENDER;
				if(current.type == 2){
					continue;
				}
				for(int j=0;j<exerciseGroups.size();j++){
					ExerciseGroup other = exerciseGroups.get(j);
					if(other.mainExerciseId == current.mainExerciseId){
						current._groupCount = other._groupCount;
						break;
					}
				}
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast("训练课程数据异常");
					finish();
				}
			});

		}
		// Called directly rather than posted, so the route runs at once on this thread; type 2 is
		// nonzero, which makes the handler play the video.
		TrainingRouteStartEvent readyGoEvent = new TrainingRouteStartEvent();
		readyGoEvent.type = 2;
		onEventMainThread(readyGoEvent);
	}

	/**
	 * Tapping the control area restarts the 5-second auto-hide clock and toggles the overlay
	 * through the TrainingOpEvent handler.
	 */
	@Click(R.id.training_op)
	void trainingOp(View v) {
		mOpShowTime = System.currentTimeMillis();
		onEventMainThread(new TrainingOpEvent(true));
	}


	/**
	 * Forces landscape and stops both listeners so they don't undo the change;
	 * onConfigurationChanged re-enables the landscape listener after the rotation.
	 */
	@Click(R.id.video_full)
	void full(View v) {
		if (mPortOrientationListener!=null) {
			mPortOrientationListener.disable();
		}
		if (mLandOrientationListener!=null) {
			mLandOrientationListener.disable();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * With a TrainingBaseFragment overlay showing, close closes the first such fragment and
	 * force-resumes media. With none showing, it goes through the same path as the back key.
	 */
	@Click(R.id.video_close)
	void trainingClose(View v) {
		List<Fragment> fragmentList= getSupportFragmentManager().getFragments();
		if(fragmentList != null && !fragmentList.isEmpty()){
			for(Fragment f : fragmentList){
				if(f!=null && f.isAdded() && f instanceof TrainingBaseFragment){
					((TrainingBaseFragment)f).closeFragment();
					resumeMedia(true);
					return;
				}
			}
		}
		onBackPressed();
	}


	/**
	 * Resume is skipped only if fragments are added and none of them is tagged "rest". Rest keeps
	 * media running, while any other overlay keeps it paused. resumeMedia(false) also stays paused
	 * while a "pause" fragment exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HiApplication.IS_TRAINING = true;
		boolean resume = true;
		if(getSupportFragmentManager() != null){
			List<Fragment> fragmentList= getSupportFragmentManager().getFragments();
			if(fragmentList != null && !fragmentList.isEmpty()){
				for(Fragment fragment : fragmentList){
					if(fragment!=null && fragment.isAdded()){
						if("rest".equals(String.valueOf(fragment.getTag()))){
							resume = true;
							break;
						}
						resume = false;
					}
				}
			}
		}

		if(resume){
			if(mExerciseStart){
				resumeMedia(false);
			}
			else
			{
				if(backgroundMedia != null){
					backgroundMedia.resume();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseMedia();
	}

	/**
	 * The screen is kept on only between onStart and onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HiApplication.IS_TRAINING = false;
		if(backgroundMedia != null){
			backgroundMedia.destroy();
		}
		if(commentaryMedia != null){
			commentaryMedia.destroy();
		}

		if(coachMedia != null){
			coachMedia.destroy();
		}
		if(mPortOrientationListener!=null){
			mPortOrientationListener.disable();
		}
		if(mLandOrientationListener!=null){
			mLandOrientationListener.disable();
		}
		if(trainingVideo != null){
			trainingVideo.stopPlayback();
		}
	}

	/**
	 * Request code 3 is the intro demo started in onAfterViews. Whatever the result, the course is
	 * marked as seen in preferences and training starts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3){
			SharedPrefUtils.put("course_detail_"+id, 1);
			startTraining();

		}
	}

	/**
	 * For key codes 24 and 25 the media fragment, if shown, refreshes its tips. The key still goes
	 * on to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case 24:
			case 25: {
				FragmentManager fm = getSupportFragmentManager();
				if(fm != null){
					TrainingMediaFragment fragment = (TrainingMediaFragment) fm.findFragmentByTag("media");
					if(fragment != null){
						fragment.updateTips();
					}
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Video completion ends an exercise only in yoga mode; otherwise the coach callback
	 * onExerciseEnd does it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (trainingVideo.isYoga()) {
			this.onEventMainThread(new TrainingRouteEndEvent());
		}
	}

	/**
	 * Logs the failing exercise and returns true in every case, which under the MediaPlayer
	 * listener contract marks the error as handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ExerciseGroup exerciseGroup = getCurrentExerciseGroup();
		if(exerciseGroup == null){
			return true;
		}
		Exercise exercise = exerciseGroup.getExercise();
		if(exercise == null){
			return true;
		}
		ClickLog.e("training_error", String.format("id=%d&gender=%d&exerciseIndex=%d&exerciseName=%s&what=%d&extra=%d", id, HiApplication.USER_GENDER, exerciseGroupIndex, exercise.name, what, extra));
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The control view is rebuilt for the new orientation before the listeners are switched.
		addTrainingOp(newConfig.orientation);
		// Only the listener for the current orientation stays enabled.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (mPortOrientationListener!=null) {
				mPortOrientationListener.enable();
			}
			if (mLandOrientationListener!=null) {
				mLandOrientationListener.disable();
			}
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (mLandOrientationListener!=null) {
				mLandOrientationListener.enable();
			}
			if (mPortOrientationListener!=null) {
				mPortOrientationListener.disable();
			}
		}
	}

	/**
	 * Coach callback, once per tick: it adds 1000 ms to both timers, hides the controls once they
	 * have been shown for more than 5 s, and caps the exercise time. With a 30000 ms cap, 31 ticks
	 * give 30000 exercise time and 31000 total time.
	 */
	@Override
	public void onSecond(long second) {
		mExerciseTime += TimeUnit.SECONDS.toMillis(1);
		mExerciseTotalTime += TimeUnit.SECONDS.toMillis(1);

		if(mOpShowTime != 0 && System.currentTimeMillis() - mOpShowTime > 5000){
			EventBus.getDefault().post(new TrainingOpEvent(false));
		}
		if(mExerciseTime > mMaxExerciseTime){
			mExerciseTime = mMaxExerciseTime;
		}
		if(trainingVideoView != null){
			trainingVideoView.onTime(mExerciseTime, mExerciseTotalTime);
		}
	}

	/**
	 * Stores the step for reports; mProgress is what addRecord saves as the exercise's progress.
	 */
	@Override
	public void onProgress(int currentStep, int stepSize, long alarmSecond) {
		mProgress = currentStep;
		if(trainingVideoView != null){
			trainingVideoView.onProgress(currentStep, stepSize, alarmSecond);
		}
	}

	/**
	 * Records the exercise with no duration check. If getNextExerciseGroupIndex is nonzero, a
	 * non-yoga session plays the "movefinish" coach clip before posting the route end. Otherwise
	 * the route end is posted at once.
	 */
	@Override
	public void onExerciseEnd() {
		try{
			addRecord(false);
		}catch (Exception e){
			e.printStackTrace();
		}

		// A failure to pause is ignored so the route end below is still posted.
		try{
			trainingVideo.pause();
		}catch (Exception e){
		}


		if (getNextExerciseGroupIndex() != 0) {
			if (trainingVideo.isYoga()) {
				EventBus.getDefault().post(new TrainingRouteEndEvent());
			} else {
				coachMedia.play("training/movefinish", new com.quadavan.hiyd.training.player.MediaPlayer.OnComplateListener() {
					@Override
					public void onComplate(long seek) {
						EventBus.getDefault().post(new TrainingRouteEndEvent());
					}
				});
			}
		} else {
			EventBus.getDefault().post(new TrainingRouteEndEvent());
		}
	}


	/**
	 * FragmentListener
	 */
	@Override
	public void onAttach(Context context) {
		// Orientation tracking stops while a fragment overlay is attached; the next configuration
		// change turns it back on.
		if(mPortOrientationListener!=null){
			mPortOrientationListener.disable();
		}
		if(mLandOrientationListener!=null){
			mLandOrientationListener.disable();
		}
	}

	/**
	 * Gives the three players to the "media" fragment, if it exists, so it can adjust their
	 * volumes.
	 */
	@Override
	public void onViewCreated(View fragment) {
		FragmentManager fm = getSupportFragmentManager();
		TrainingMediaFragment fragment2 = (TrainingMediaFragment) fm.findFragmentByTag("media");
		if(fragment2 != null){
			fragment2.initVolumn(backgroundMedia, coachMedia, commentaryMedia);
		}
	}

	/**
	 * When an overlay goes away, its backdrop is cleared, the close button comes back, and media
	 * is force-resumed; a user pause in the control view still wins.
	 */
	@Override
	public void onDetach(String tag) {
		trainingOverlay.setBackgroundDrawable(null);
		trainingClose.setVisibility(View.VISIBLE);
		resumeMedia(true);
	}

	/**
	 * FragmentListener end
	 */

	@Override
	public void onBackPressed() {
		List<Fragment> fragmentList= getSupportFragmentManager().getFragments();
		boolean resume = true;
		if(fragmentList != null && !fragmentList.isEmpty()){
			for(Fragment fragment : fragmentList){
				if(fragment!=null && fragment.isAdded()){
					if("rest".equals(String.valueOf(fragment.getTag()))){
						resume = false;
						break;
					}
					else{
						super.onBackPressed();
						return;
					}
				}
			}
		}
		if(resume){
			pauseMedia();
			tipsOverExercise();
		}
	}

	/**
	 * Checks whether training is finished, stops the current audio, shows or hides the level
	 * button, and builds the control view on the first start. A nonzero event type plays the
	 * group's video. TrainingStartEvent is then posted, and its handler cues the coach.
	 */
	public void onEventMainThread(TrainingRouteStartEvent event) {
		if(exerciseGroups == null){
			return;
		}
		if(checkTrainingFinish()){
			return;
		}

		if(trainingVideo != null){
			trainingVideo.pause();
		}
		coachMedia.stop();
		commentaryMedia.stop();
		ExerciseGroup exerciseGroup = getCurrentExerciseGroup();
		if(exerciseGroup == null){
			return;
		}
		checkLevel(exerciseGroup);

		if(!mExerciseStart){
			setupTrainingVideoView();
		}


		mExerciseStart = true;
		if(event.type != 0){
			try{
				trainingVideo.playExercise(exerciseGroup.getExercise());
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}

		EventBus.getDefault().post(new TrainingStartEvent(exerciseGroup, exerciseGroupIndex, exerciseGroups.size()));
	}

	/**
	 * Resets the per-exercise counters and works out the time cap. For exerciseType 1 it is video
	 * length times pergroup, so 3000 and 10 give 30000. For type 2 it is pergroup seconds, so 30
	 * gives 30000 ms. Any other type leaves the cap at 0, which holds the exercise timer at 0.
	 */
	public void onEventMainThread(TrainingStartEvent event) {
		if(exerciseGroups == null)
			return;
		ExerciseGroup exerciseGroup = getCurrentExerciseGroup();
		if(exerciseGroup == null){
			return;
		}

		if(exerciseGroup.getExercise() == null){
			return;
		}

		mOpShowTime = System.currentTimeMillis();
		mProgressCount = 0;
		mProgress = 0;
		mExerciseTime = 0;
		mMaxExerciseTime = 0;

		if(exerciseGroup.exerciseType == 1){
			mMaxExerciseTime = exerciseGroup.getExercise().getVideoFile().length * exerciseGroup.pergroup;
		}
		else if(exerciseGroup.exerciseType == 2){
			mMaxExerciseTime = exerciseGroup.pergroup * 1000;
		}

		if(trainingVideoView != null){
			trainingVideoView.setExerciseGroup(exerciseGroup, exerciseGroupIndex, exerciseGroups.size(), 0, 0, 0);
		}

		if(commentaryMedia != null){
			commentaryMedia.reset();
			commentaryMedia.stop();
		}

		// Yoga starts commentary and coach progress together. Other modes reset the coach and play
		// the start cue, which receives mHasRest before it is cleared below.
		if(trainingVideo.isYoga()){
			commentaryMedia.playTrainingCommentary(exerciseGroup);
			coachMedia.playTrainingProgress(exerciseGroup, true);
		}
		else{
			if(coachMedia != null){
				coachMedia.reset();
				coachMedia.stop();
			}
			coachMedia.playTrainingStart(exerciseGroupIndex, exerciseGroups.size(), exerciseGroup,mHasRest, 0);
		}

		mHasRest = false;
	}

	/**
	 * Drops the rest overlay, if shown, and starts the current group's video and commentary.
	 * During a rest the index already points past the gap.
	 */
	public void onEventMainThread(TrainingStartExerciseEvent event) {
		if(getSupportFragmentManager().findFragmentByTag("rest") != null){
			getSupportFragmentManager().popBackStack();
		}

		ExerciseGroup exerciseGroup = getCurrentExerciseGroup();
		if(exerciseGroup != null){
			try{
				trainingVideo.playExercise(exerciseGroup.getExercise());
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		else{
			return;
		}

		commentaryMedia.playTrainingCommentary(exerciseGroup);
	}

	/**
	 * Marks that a rest came first, then posts a new start event for the group that follows it.
	 */
	public void onEventMainThread(TrainingRestOverEvent event) {
		mHasRest = true;
		EventBus.getDefault().post(new TrainingStartEvent());
	}

	/**
	 * Stores the exercise variant picked in the level fragment on the current group, then replays
	 * the route with type 3 so the new variant's video plays.
	 */
	public void onEventMainThread(TrainingChooseLevelEvent event) {
		ExerciseGroup exerciseGroup = getCurrentExerciseGroup();
		if(exerciseGroup == null){
			return;
		}

		exerciseGroup.customMainExerciseId = event.exerciseId;

		TrainingRouteStartEvent routeStartEvent = new TrainingRouteStartEvent();
		routeStartEvent.type = 3;
		onEventMainThread(routeStartEvent);

	}

	public void onEventMainThread(TrainingReadyGoEvent event) {
		mReadyGo = true;
	}

	/**
	 * An event of type 0 is a natural end: the index advances, and unless training is finished,
	 * yoga routes on directly while other modes show the rest overlay. Any other type moves by
	 * type (2 next, 1 previous, otherwise unchanged) and replays the route.
	 */
	public void onEventMainThread(final TrainingRouteEndEvent event) {
		if(exerciseGroups == null){
			return;
		}

		if(event.type == 0){
			exerciseGroupIndex++;

			if(checkTrainingFinish()){
				return;
			}
			if (trainingVideo.isYoga()) {
				TrainingRouteStartEvent routeStartEvent = new TrainingRouteStartEvent();
				routeStartEvent.type = 100;
				onEventMainThread(routeStartEvent);
			} else {
				// The transaction begun here holds only the new rest fragment; the old "rest"
				// fragment is removed in a separate commit.
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();

				Fragment fragment = fm.findFragmentByTag("rest");
				if (fragment != null) {
					fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
				}

				fragment = TrainingBaseFragment.newInstance(TrainingRestFragment_.class, null, mOrientation);
				Bundle args = new Bundle();
				ExerciseGroup exerciseGroup = getCurrentExerciseGroup();
				// A gap group (type 2) is announced, passed to the fragment as gapExerciseGroup
				// and stepped over, so nextExerciseGroup is the exercise after the rest.
				if (exerciseGroup != null && exerciseGroup.type == 2) {
					mHasRest = true;
					coachMedia.playTrainingRest(exerciseGroup);
					commentaryMedia.playTrainingCommentary(exerciseGroup);
					args.putSerializable("gapExerciseGroup", exerciseGroup);
					exerciseGroupIndex++;
				}

				exerciseGroup = getCurrentExerciseGroup();
				args.putSerializable("nextExerciseGroup", exerciseGroup);
				if (exerciseGroup != null) {
					try {
						trainingVideo.playExercise(exerciseGroup.getExercise());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				fragment.setArguments(args);
				fragmentTransaction.replace(R.id.training_overlay, fragment, "rest");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
				trainingClose.setVisibility(View.INVISIBLE);

				// The next exercise's video is started and then paused 200 ms later, so it stays
				// loaded but still behind the rest overlay.
				trainingVideo.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							trainingVideo.pause();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, 200);
			}

		}
		else{
			if(event.type == 2)
				exerciseGroupIndex = getNextExerciseGroupIndex();
			else if(event.type == 1)
			exerciseGroupIndex = getPreviousExerciseGroupIndex();
			TrainingRouteStartEvent routeStartEvent = new TrainingRouteStartEvent();
			// In this branch the type is never 0, so the route start gets type 1 and the video
			// plays.
			routeStartEvent.type = event.type == 0 ? 0 : 1;
			onEventMainThread(routeStartEvent);
		}
	}

	/**
	 * An event with show true toggles visibility; one with show false always hides. Each hide
	 * zeroes mOpShowTime so onSecond stops posting hide events.
	 */
	public void onEventMainThread(TrainingOpEvent event)
	{
		if(trainingVideoView != null){
			if(event.show){
				if(trainingVideoView.isVisibility()){
					mOpShowTime = 0;
					trainingVideoView.hideView();
				}
				else{
					trainingVideoView.showView();
				}
			}
			else{
				mOpShowTime = 0;
				trainingVideoView.hideView();
			}
		}
	}

	/**
	 * Pops the pause overlay, force-resumes (still subject to the control view's pause state) and
	 * hides the close button.
	 */
	public void onEventMainThread(TrainingResumeEvent event)
	{
		if(getSupportFragmentManager().findFragmentByTag("pause") != null){
			getSupportFragmentManager().popBackStack();
		}
		resumeMedia(true);
		trainingClose.setVisibility(View.INVISIBLE);
	}

	@Click(R.id.training_previous)
	public void onClickTrainingPrevious(View view){
		addRecord(true);
		onEventMainThread(new TrainingRouteEndEvent(1));
	}

	@Click(R.id.training_next)
	public void onClickTrainingNext(View view){
		// The button is disabled during the synchronous route change; logging errors are swallowed
		// because the current group or exercise may be null.
		view.setEnabled(false);
		try {
			ClickLog.e("training_skip", String.format("id=%d&gender=%d&exerciseIndex=%d&exerciseName=%s",
					id, HiApplication.USER_GENDER, exerciseGroupIndex, getCurrentExerciseGroup().getExercise().name));
		}catch (Exception e){}

		addRecord(true);
		onEventMainThread(new TrainingRouteEndEvent(2));
		view.setEnabled(true);
	}

	@Click(R.id.training_pause)
	public void onClickTrainingPause(View view){
		if(view instanceof ImageView){
			// A null tag on the button is read as "playing", so this tap pauses; the control
			// view's setPause updates its state.
			boolean pause = view.getTag() == null;
			trainingVideoView.setPause(mOrientation, pause);
			if(pause){
				pauseMedia();
			}
			else{
				resumeMedia(true);
			}

			mPause = pause;
		}
	}

	@Click(R.id.training_media)
	public void onClickTrainingMedia(View view){
		if(backgroundMedia == null || coachMedia == null || commentaryMedia == null){
			return;
		}
		// Pauses video, coach and commentary but leaves background music playing while the media
		// fragment is open.
		pauseMedia(false);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.training_overlay, TrainingBaseFragment.newInstance(TrainingMediaFragment_.class, view, mOrientation), "media");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Click(R.id.training_level)
	public void onClickTrainingLevel(View view){
		if(exerciseGroups == null){
			return;
		}
		pauseMedia();
		trainingClose.setVisibility(View.INVISIBLE);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment f = TrainingBaseFragment.newInstance(ChooseLevelFragment_.class, view, mOrientation);
		// Relies on newInstance returning a fragment that already has an arguments Bundle; the
		// chosen variant comes back as a TrainingChooseLevelEvent.
		f.getArguments().putSerializable("exerciseGroups", exerciseGroups);
		f.getArguments().putInt("exerciseGroupIndex", exerciseGroupIndex);
		f.getArguments().putLong("id", id);
		f.getArguments().putInt("dayIndex", dayIndex);
		fragmentTransaction.replace(R.id.training_overlay, f, "level");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Click(R.id.training_demo)
	public void onClickTrainingDemo(View view){
		if(exerciseGroups == null){
			return;
		}
		MainPointActivity_.intent(this).exerciseGroups(exerciseGroups).exerciseGroupIndex(exerciseGroupIndex).start();
	}

	@Click(R.id.porirait)
	public void onClickPorirait(View view){
		if (mPortOrientationListener!=null) {
			mPortOrientationListener.disable();
		}
		if (mLandOrientationListener!=null) {
			mLandOrientationListener.disable();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Replaces the control overlay with the landscape or portrait view. Landscape fills the screen
	 * and hides the fullscreen button; portrait puts the controls below the video. The new view
	 * then gets the current progress, timers, level button, pause state and yoga flag back.
	 */
	private void addTrainingOp(int orientation){
		trainingOp.removeAllViews();
		// land
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			trainingVideoView = TrainingVideoLandView_.build(this, null);
			trainingOp.addView(trainingVideoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			trainingOp.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			trainingVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			full.setVisibility(View.GONE);

			setupTrainingVideoView(); 
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			trainingVideoView = TrainingVideoView_.build(this, null);
			trainingOp.addView(trainingVideoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.training_video);
			trainingOp.setLayoutParams(layoutParams);
			trainingVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			full.setVisibility(View.VISIBLE);

			setupTrainingVideoView();
			mOrientation = Configuration.ORIENTATION_PORTRAIT;


		}
		checkLevel(getCurrentExerciseGroup());
		trainingVideoView.setPause(mOrientation, mPause);
		trainingVideoView.setYoga(trainingVideo.isYoga());

	}

	private void setupTrainingVideoView() {
		if(trainingVideoView == null || exerciseGroups == null)
			return;
		trainingVideoView.initBottomProgress(exerciseGroups, exerciseGroupIndex);
		// mProgressCount takes priority when positive; otherwise the last reported step is shown.
		trainingVideoView.setExerciseGroup(getCurrentExerciseGroup(), exerciseGroupIndex, exerciseGroups.size(), mProgressCount > 0 ? mProgressCount : mProgress, mExerciseTime, mExerciseTotalTime);
		trainingVideoView.setTrainingTest(planTestId > 0 ? 1 : 0);
	}

	private void pauseMedia() {
		pauseMedia(true);
	}

	private void pauseMedia(boolean isPauseBackground){
		if(trainingVideo != null)
			trainingVideo.pause();
		if(isPauseBackground && backgroundMedia != null)
			backgroundMedia.pause();
		if(commentaryMedia != null)
			commentaryMedia.pause();
		if(coachMedia != null)
			coachMedia.pause();
	}

	/**
	 * Nothing resumes while the control view reports a user pause. Without force, an open "pause"
	 * fragment also blocks it. Callers rely on trainingVideoView being built.
	 */
	private void resumeMedia(boolean force) {
		if (trainingVideoView.isPause())
			return;
		if (!force && getSupportFragmentManager().findFragmentByTag("pause") != null)
			return;
		if(trainingVideo != null)
			trainingVideo.resume();
		if(backgroundMedia != null)
			backgroundMedia.resume();

		if(commentaryMedia != null)
			commentaryMedia.resume();
		if(coachMedia != null)
			coachMedia.resume();
	}

	/**
	 * The level button shows only when the group has more than one exercise variant and this is
	 * not a test. For a single variant it is GONE in landscape and INVISIBLE in portrait, which
	 * keeps its space. In a test with several variants its visibility is left unchanged.
	 */
	private void checkLevel(ExerciseGroup exerciseGroup){
		if(exerciseGroup == null)
			return;

		View view = findViewById(R.id.training_level);
		if(view!=null) {
			if (exerciseGroup.exercises != null && exerciseGroup.exercises.size() > 1) {
				if (!isTrainingTest()) {
					view.setVisibility(View.VISIBLE);
				}
			} else {
				if (trainingVideoView != null) {
					if (trainingVideoView instanceof TrainingVideoLandView_) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	//训练测试
	private boolean isTrainingTest(){
		return planTestId > 0;
	}

	/**
	 * With isCheckDuration set, used for skip and previous, an exercise counts only after at least
	 * 5000 ms and only once reports holds an entry. So skipping at 4000 ms adds nothing, and the
	 * first report always comes from a natural end.
	 */
	private void addRecord(boolean isCheckDuration){
		if(reports == null){
			return;
		}

		ExerciseGroup exerciseGroup = getCurrentExerciseGroup();
		if(exerciseGroup == null){
			return;
		}

		Exercise exercise = exerciseGroup.getExercise();
		if(exercise == null){
			return;
		}
		if(isCheckDuration){
			if(mExerciseTime >= 5000 && reports.size() > 0){
				reports.add(new TrainingReport(exercise, mProgress, mExerciseTime));
			}
		}
		else{
			reports.add(new TrainingReport(exercise, mProgress, mExerciseTime));
		}
	}

	/**
	 * With no reports, back leaves at once. Otherwise a dialog shows the report count and total
	 * minutes. Exiting reports the data (except in tests) and calls the base back handler,
	 * bypassing this class's override; continuing resumes media.
	 */
	private void tipsOverExercise(){
		if(reports == null || reports.isEmpty()){
			super.onBackPressed();
			return;
		}

		final Dialog dialog = new AlertDialog.Builder(this, R.style.DialogTransparent).setView(R.layout.training_layout_video_exit).setCancelable(false).show();
		View jumpButton = dialog.findViewById(R.id.btn_exit);
		if(jumpButton != null){
			jumpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(planTestId == 0) {
						try {
							ClickLog.e("training_quit", String.format("id=%d&gender=%d&exerciseIndex=%d&exerciseName=%s",
									id, HiApplication.USER_GENDER, exerciseGroupIndex, getCurrentExerciseGroup().getExercise().name));
						}catch (Exception e){}

						reportData(0);
					}

					VideoActivity.super.onBackPressed();
				}
			});
		}
		View continueButton = dialog.findViewById(R.id.btn_continue);
		if(continueButton != null){
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					resumeMedia(true);
				}
			});
		}

        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = UIUtils.dip2px(240);
        dialog.getWindow().setAttributes(layoutParams);

		TextView actionCount = (TextView) dialog.findViewById(R.id.action_count);
		TextView actionTime = (TextView) dialog.findViewById(R.id.action_time);
		actionCount.setText(String.valueOf(reports.size()));
		// Under one minute shows "<1"; otherwise minutes are rounded, so 90000 ms gives 1.5, which
		// rounds to 2.
		if(mExerciseTotalTime < TimeUnit.MINUTES.toMillis(1)){
			actionTime.setText("<1");
		}
		else{
			actionTime.setText(String.valueOf(Math.round(mExerciseTotalTime * 1f / 1000 / 60)));
		}
	}

	/**
	 * Pauses media and shows a low-completion prompt built from MISSION_1_FINISHED_PERCENT × 100,
	 * so 0.8 shows 80. Jump sets tipsMisson and routes to the next group; cancel resumes.
	 */
	private void tipsMisson(){
		pauseMedia();
		final Dialog dialog = new AlertDialog.Builder(this).setView(R.layout.training_layout_video_jump).setCancelable(false).show();
		TextView title = (TextView)dialog.findViewById(R.id.title);
		title.setText(String.format("完成率低于%d%%", (int) (HiApplication.MISSION_1_FINISHED_PERCENT * 100f)));
		View jumpButton = dialog.findViewById(R.id.jump);
		if(jumpButton != null){
			jumpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipsMisson = true;
					onEventMainThread(new TrainingRouteEndEvent(2));
					dialog.dismiss();
				}
			});
		}
		View cancelButton = dialog.findViewById(R.id.cancel);
		if(cancelButton != null){
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resumeMedia(true);
					dialog.dismiss();
				}
			});
		}


	}

	/**
	 * Once the index passes the last group, opens the test-finish screen (test mode) or the finish
	 * screen with the reports and total time, then finishes this activity. A true return tells
	 * callers to stop routing.
	 */
	private boolean checkTrainingFinish() {
		if(exerciseGroupIndex >= exerciseGroups.size()){
			trainingClose.setVisibility(View.INVISIBLE);
			mExerciseStart = false;

			if(planTestId > 0){
				TrainingTestFinishActivity_.intent(getActivity()).planId(joinId).testId(planTestId).phase(phase).feelConfig(feelConfig).statusConfig(statusConfig).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
			}
			else{
				TrainingFinishActivity_.intent(getActivity()).id(id).dayIndex(dayIndex).mExerciseTotalTime(mExerciseTotalTime).reports(reports).joinId(joinId).isLoop(isLoop).special(special).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
			}
			finish();
			return true;
		}
		return false;
	}

	/**
	 * The isQuit value passed from the exit dialog is 0; the request carries all reports gathered
	 * so far.
	 */
	private void reportData(int isQuit){
		if(reports != null){
			FinishRequest.createFinishRequest(id, dayIndex, mExerciseTotalTime, reports, joinId).reportData(getApplicationContext(), isQuit);
		}
	}

	/**
	 * The group and index helpers all delegate to ExerciseGroupUtils with the current
	 * exerciseGroupIndex.
	 */
	private ExerciseGroup getNextExerciseGroup(){
	    return ExerciseGroupUtils.getNextExerciseGroup(exerciseGroups, exerciseGroupIndex);
    }

	private int getNextExerciseGroupIndex(){
		return ExerciseGroupUtils.getNextExerciseGroupIndex(exerciseGroups, exerciseGroupIndex);
	}

	private int getPreviousExerciseGroupIndex(){

		return ExerciseGroupUtils.getPreviousExerciseGroupIndex(exerciseGroups, exerciseGroupIndex);
	}

	private ExerciseGroup getCurrentExerciseGroup(){
		return ExerciseGroupUtils.getCurrentExerciseGroup(exerciseGroups, exerciseGroupIndex);
	}
}
