/*
 * Plays an exercise group's commentary clips at their scheduled times. It maps each comment time
 * to a local file, then a 100 ms tick advances runningTime and starts the next clip once
 * runningTime is within one second of that clip's time. Only one clip plays at a time, and a
 * MusicEvent true/false pair brackets each clip. Playback finishes after the last entry is played
 * or fails.
 */
package com.quadavan.hiyd.training.player;

import android.content.Context;
import android.util.SparseArray;

import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.event.MusicEvent;

import de.greenrobot.event.EventBus;

public class CommentaryMedia extends MediaPlayer{


	/**
	 * SparseArray keeps keys sorted, so keyAt(currentIndex) walks comments in time order; a
	 * duplicate time keeps only its last file.
	 */
	private SparseArray<String> commentaryArray;
	private boolean playCommentary ;
	private long runningTime;

	public CommentaryMedia(Context context) {
		super(context);
	}

	@Override
	public void reset() {
		super.reset();
		stop();
	}

	public void playTrainingCommentary(ExerciseGroup exerciseGroup){
		// Earlier commentary is cleared even when this group has nothing to play.
		mediaPlayer.reset();
		cancelSchedule();
		playRunnable = null;
		if(exerciseGroup.comments!=null&&!exerciseGroup.comments.isEmpty()){
			// A group whose custom main exercise differs from its main one gets no commentary.
			if(exerciseGroup.customMainExerciseId != 0 && exerciseGroup.customMainExerciseId!= exerciseGroup.mainExerciseId){
				return;
			}
			commentaryArray = new SparseArray<String>();
			for (ExerciseGroup.Comment tmp : exerciseGroup.comments) {
				FileInfo fileInfo = tmp.fileInfo;
				if(fileInfo==null){
					continue;
				}
				commentaryArray.put(tmp.commentTime, fileInfo.getLocalPath());
			}
			stepTime = 100;
			currentIndex = 0;
			delay = 0;
			runningTime = 0;
			time = 0;
			playCommentary = false;
			playRunnable = new Runnable() {

				public void run() {
					// Holds the wall-clock time of the latest tick, not elapsed time.
					time = System.currentTimeMillis();
					if (pause) {
						return;
					}
					// Only unpaused ticks advance the commentary clock.
					runningTime+=stepTime;
					try {
						if (!playCommentary) {
							// A comment at 5000 ms starts when runningTime reaches 4000 ms, on the
							// 40th tick. If no comment had a file, keyAt(0) throws and the catch
							// finishes playback.
							if (runningTime + 1000 >= commentaryArray.keyAt(currentIndex)) {
								final String path = commentaryArray.valueAt(currentIndex);
								playCommentary = true;
								EventBus.getDefault().post(new MusicEvent(TAG, true));
								play(path, new OnComplateListener() {
									@Override
									public void onComplate(long currentDuration) {
										EventBus.getDefault().post(new MusicEvent(TAG, false));
										resetMedia();
										// The next clip waits for this one to complete, so a long
										// clip pushes back any clip due during it.
										currentIndex++;
										playCommentary = false;
										if (currentIndex >= commentaryArray.size()) {
											finish();
										}
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failed entry releases the music signal and is skipped.
						if (playCommentary) {
							EventBus.getDefault().post(new MusicEvent(TAG, false));
							playCommentary = false;
						}
						currentIndex++;
						if (currentIndex >= commentaryArray.size()) {
							finish();
						}
					}
				}
			};
			playWithTimer(delay, stepTime);
		}
		
	}


	@Override
	protected float getDefaultVolume() {
		return 0.8f;
	}


}
