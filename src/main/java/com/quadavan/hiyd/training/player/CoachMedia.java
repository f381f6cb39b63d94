/*
 * Drives the spoken coach for a training session. playTrainingStart queues announcements built
 * from the exercise position, the group numbering and the exercise type, plays them after a delay
 * and then plays "ready go". It posts TrainingReadyGoEvent and TrainingStartExerciseEvent along
 * the way and hands off to playTrainingProgress. playTrainingProgress builds one entry per
 * repetition or per second and runs a runnable every 100 ms tick, which advances one entry each
 * videoTime ms and reports seconds, progress and the end through Callback. MusicEvent true and
 * false are posted around the spoken sequence.
 */
package com.quadavan.hiyd.training.player;

import android.content.Context;

import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.event.MusicEvent;
import com.quadavan.hiyd.training.event.TrainingReadyGoEvent;
import com.quadavan.hiyd.training.event.TrainingStartExerciseEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CoachMedia extends MediaPlayer {

	/**
	 * Tick length in ms for the progress runnable.
	 */
	final long stepTime = 100;
	/**
	 * second accumulates elapsed time in 1000 ms steps; secondOffset counts tick time within the
	 * current second for repetition exercises.
	 */
	private long second=0,secondOffset=0;
	private int exerciseType;
	private int videoTime;
	private Callback callback;
	
	public CoachMedia(Context context, Callback callback) {
		super(context);
		this.callback = callback;
	}
	
	public void playTrainingStart(final int trainPosition, final int trainCount, final ExerciseGroup exerciseGroup,boolean isDiff,long delay) {
		time = 0;
		// Resets the inherited field; the delay parameter, shortened below, is what delays the
		// announcements.
		this.delay = 0;
		final ArrayList<String> sounds = new ArrayList<String>();
		sounds.clear();
		EventBus.getDefault().post(new MusicEvent(TAG, true));
		if(isDiff){
			// A rest-over prompt, when requested, comes first.
			sounds.add("training/restover");
		}
		if (trainPosition == 0) {
			sounds.add("training/trainstartfinish");
		}
		// With trainCount 5, position 0 gets "firstmove", position 4 gets "lastmove1" and
		// positions 1 to 3 get "nextmove". Position 0 also gets "trainstartfinish" just before.
		if (trainPosition == 0) {
			sounds.add("training/firstmove");
		} else if (trainPosition == trainCount - 1) {
			sounds.add("training/lastmove1");
		} else {
			sounds.add("training/nextmove");
		}
		try {
			FileInfo fileInfo = exerciseGroup.getExercise().audio;
			if(fileInfo!=null){
				sounds.add(exerciseGroup.getExercise().audio.getLocalPath());
				// The start delay is shortened by the clip's length field, so a long exercise clip
				// begins sooner.
				delay-=fileInfo.length;
			}
		} catch (Exception e) {
			// A failure reading the exercise audio skips that clip but keeps the other prompts.
			e.printStackTrace();
		}
		if (exerciseGroup._groupCount > 1 && exerciseGroup._groupNo == 1) {
			sounds.add(String.format("training/total%dgroups", exerciseGroup._groupCount));
		}
		if (exerciseGroup._groupCount > 1 ) {
			// The third group onward gets no ordinal except the last one. With 4 groups, group 3
			// is silent here and group 4 gets "lastgroup". With 2 groups, group 2 gets
			// "secondgroup" because that check comes first.
			if(exerciseGroup._groupNo == 1){
				sounds.add("training/firstgroup");
			}else if(exerciseGroup._groupNo == 2){
				sounds.add("training/secondgroup");
			}else if(exerciseGroup._groupCount == exerciseGroup._groupNo){
				sounds.add("training/lastgroup");
			}
		}
		// Type 1 announces repetitions through getPergroup(), and type 2 announces seconds through
		// the pergroup field.
		if (exerciseGroup.exerciseType == 1) {
			sounds.add(String.format("number/%d", exerciseGroup.getPergroup()));
			sounds.add("training/repeat");
		} else if (exerciseGroup.exerciseType == 2) {
			sounds.add(String.format("number/%d", exerciseGroup.pergroup));
			sounds.add("training/secs");
		}
		play(sounds, new OnComplateListener() {
			@Override
			public void onComplate(long currentDuration) {
				ArrayList<String> sounds2 = new ArrayList<String>();
				sounds2.add("training/readygo");
				TrainingReadyGoEvent readyGoEvent = new TrainingReadyGoEvent();
				readyGoEvent.delay = 0;
				EventBus.getDefault().post(readyGoEvent);
				play(sounds2, new OnComplateListener() {
					@Override
					public void onComplate(long currentDuration) {
						TrainingStartExerciseEvent startExerciseEvent = new TrainingStartExerciseEvent();
						EventBus.getDefault().post(startExerciseEvent);
						playTrainingProgress(exerciseGroup);
						// Music is released only after the exercise has started.
						EventBus.getDefault().post(new MusicEvent(TAG, false));
					}
				}, 0);
			}
		}, delay);
	}

	public void playTrainingProgress(ExerciseGroup exerciseGroup) {
		playTrainingProgress(exerciseGroup,false);
	}

	public void playTrainingProgress(ExerciseGroup exerciseGroup, final boolean fake) {
		final ArrayList<String> progressSounds = new ArrayList<String>();
		progressSounds.clear();
		exerciseType = exerciseGroup.exerciseType;
		if (exerciseType == 1) {
			Exercise exercise = exerciseGroup.getExercise();
			if (exercise != null) {
				FileInfo tmp = exercise.getVideoFile();
				if(fake){
					videoTime = 1000;
					int seconds = tmp.length / 1000;
					for (int i = 0; i < seconds; i++) {
						progressSounds.add("");
					}
				}else{
					videoTime = tmp.length;
					if(exercise.splitType==1){
						// splitType 1 halves the per-repetition interval.
						videoTime = videoTime / 2;
					}
					int count = exerciseGroup.getPergroup();
					for (int i = 0; i < count; i++) {
						progressSounds.add(String.format("number/%d", i + 1));
					}
				}
			}
		}else if(exerciseType == 2){
			videoTime = 1000;
			int count = exerciseGroup.pergroup;
			for (int i = 0; i < count; i++) {
				// The last 6 seconds count down. With count 10, entries are "timer" four times,
				// then 5, 4, 3, 2, 1 and a silent final entry.
				if (i >= count - 6) {
					if(count - i - 1>0){
						progressSounds.add(String.format("number/%d", count - i - 1));
					}else{
						progressSounds.add("");
					}
				} else {
					// With count 40, entry 9 is "left30s" and entry 29 is "left10s". Below 31
					// seconds neither index matches, and below 20 the 10-second cue is dropped.
					if (i == count - 31) {
						if (count >= 50) {
							progressSounds.add("training/left30s1");
						} else if (count >= 40) {
							progressSounds.add("training/left30s");
						} else {
							progressSounds.add("training/timer");
						}
					} else if (i == count - 11 && count >= 20) {
						progressSounds.add("training/left10s");
					} else {
						progressSounds.add("training/timer");
					}
				}
			}
		}
		
		currentIndex = 0;
		delay = 0;
		pause = false;
		playRunnable = new Runnable() {
			public void run() {
				// A paused tick cancels the schedule; resume schedules it again.
				if (!pause) {
					time+=stepTime;
					secondOffset+=stepTime;
					if(exerciseType==1&&secondOffset>=1000){
						second+=1000;
						secondOffset=0;
						if(callback!=null){
							callback.onSecond(second);
						}
					}
					// The first entry fires on the first tick, and each later one fires once time
					// reaches videoTime.
					if(currentIndex==0||time >= videoTime){
						time=0;
						// The end is reported one interval after the last entry, when the index
						// runs past the list.
						if (currentIndex >= progressSounds.size()) {
							if(callback!=null){
								callback.onExerciseEnd();
							}
							finish();
							return;
						}
						try {
							String progressSound = progressSounds.get(currentIndex);
							if(exerciseType==2){
								second+=1000;
								if(callback!=null){
									// Timed exercises report the 1-based entry number rather than
									// the second field.
									callback.onSecond(currentIndex+1);
								}
							}
							if(!fake){
								play(progressSound);
							}
							if(callback!=null){
								// onProgress receives the 1-based position, the total entries and
								// the interval.
								callback.onProgress(currentIndex + 1, progressSounds.size(),videoTime);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						currentIndex++;
					}
				}else{
					cancelSchedule();
				}
			}
		};
		playWithTimer(delay, stepTime);
	}

	public void playTrainingRest(ExerciseGroup exerciseGroup) {
		play("training/reststart", new OnComplateListener() {
			@Override
			public void onComplate(long currentDuration) {
			}
		});
	}

	@Override
	protected float getDefaultVolume() {
		return 0.7f;
	}
	@Override
	public	void resume() {
		super.resume();
		// Ticking restarts with the inherited delay field, which playTrainingProgress has set to
		// 0.
		playWithTimer(delay, stepTime);
	}
	@Override
	public void pause() {
		super.pause();
	}
	@Override
	public void stop() {
		super.stop();
		// Only playTrainingProgress builds a new progress runnable.
		playRunnable = null;
	}

	public  interface Callback {
		public  void onSecond(long second) ;
		public  void onProgress(int position, int count, long time) ;
		public  void onExerciseEnd() ;
	}
}
