/*
 * Runs a trial training session. It gathers the audio and video files named by the course detail
 * and downloads any that are missing, then steps through the exercise groups one at a time. For
 * each group it queues that group's audios in the shared TryPlayMedia and starts the group's video
 * in the view. A "next move" cue after each group that is not the last posts startNext, which
 * chains the groups; the last group queues the course end audios instead. A background
 * HandlerThread ticks every second and posts the elapsed time and progress to the main handler,
 * and that tick shares dragTime and currentTimeCount with the drag handler.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.quadavan.hiyd.training.DownloadResource;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.db.remote.TryTrainingDetail;
import com.quadavan.hiyd.training.db.remote.TryTrainingDetail.MyExerciseGroup;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.view.ITryTrainingView;
import com.quadavan.hiyd.training.player.TryPlayMedia;
import com.quadavan.hiyd.training.player.tryPlay.TimeAudio;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public class TryTrainingPresenter  extends BasePresenter<ITryTrainingView> {
	TryTrainingDetail mCourseDetail;
	/**
	 * A value of -1 means no group has been shown, so the first startNext moves it to 0.
	 */
	int startIndex = -1;
	long currentTimeCount = 0;
	Handler handler = null;
	Handler timerHandler = null;
	Runnable timerRunnable  = null;
	MyExerciseGroup mGroup = null;

	/**
	 * Field initializers run after the BasePresenter constructor returns, so these objects see
	 * whatever mContext that constructor set.
	 */
	CourseBusiness courseBusiness = new CourseBusiness(mContext);
	TryPlayMedia bgMedia =new TryPlayMedia(mContext);
	DownloadResource downloadResource;
	
	public TryTrainingPresenter(Context context, ITryTrainingView mContractView) {
		super(context, mContractView);
		// The Handler is bound to the thread that builds the presenter, so later posts to it run
		// on that thread.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				bgMedia.setVolume(0.2f);
			}
		}, 1500);
		// The isDownload flag makes startNext fire once, even if the listener reports 100 or more
		// several times; the start is then run on the UI thread after 10 ms.
		downloadResource = new DownloadResource(new DownloadResource.ProgressListener() {
			boolean isDownload = false;
			@Override
			public void onProgress(int progress, String desc) {
				mView.updateDownloadProgress(progress);
				if (progress >= 100 &&  !isDownload) {
					isDownload = true;
					UiThreadExecutor.runTask("", new Runnable() {
						public void run() {
							startNext();
						}
					}, 10);
				}
			}
		});
	}
	
	public void initData(TryTrainingDetail mCourseDetail) {
		this.mCourseDetail = mCourseDetail;
	}
	
	/*
	 * 动作播放的时间进度
	 */
	int getCurrentTimeLength(int i) {
		// This picks the action length by group index: indices 0 to 2 give 10, index 3 gives 6,
		// and any later index (for example 5) gives 1.
		int[] times = new int[] {10,10,10,6};
		if(i<times.length) {
			return times[i];
		} else {
			return 1;
		}
	}

	public void tryStart() {
		startIndex = -1;
		// Playback starts at once when nothing needs downloading; otherwise the download listener
		// calls startNext when progress reaches 100.
		ArrayList<DownloadResource.Resource> resources = getResources();
		ArrayList<DownloadResource.Resource> needDownloadResources = downloadResource.getNeedDownloadResources(resources);
		if(needDownloadResources.isEmpty()) {
			startNext();
		} else {
			downloadResource.download(needDownloadResources);
		}
	}

	public void startNext() {
		// The timer chain is restarted on every call, even when no group is left to advance to.
		countTimeTask();
		if(mCourseDetail!=null&&mCourseDetail.exerciseGroups!=null) {
			// With 4 groups, startIndex 3 fails 3 < 3, so the last group never advances here.
			if(startIndex < (mCourseDetail.exerciseGroups.size()-1)) {
				startIndex++;
				// resetParams runs after the increment, so the action length it reports belongs to
				// the new group.
				resetParams();
				initMedia(startIndex);
				if(mGroup!=null) {
					mView.setTrainingTitle(mGroup.getExercise().name, startIndex);
					mView.startVideo(mGroup.getExercise().getVideoFile().getLocalPath());
					bgMedia.play();
				}
			}
		}
	}
	
	/**
	 * 切到上一个动作
	 */
	public void startPrev() {
		if(mCourseDetail!=null&&mCourseDetail.exerciseGroups!=null) {
			if(startIndex > 0) {
				startIndex--;
				resetParams();
				initMedia(startIndex);
				if(mGroup!=null) {
					mView.setTrainingTitle(mGroup.getExercise().name, startIndex);
					mView.startVideo(mGroup.getExercise().getVideoFile().getLocalPath());
					bgMedia.play();
				}
			}
		}
	}
	
	/**
	 * 重置参数
	 */
	void resetParams() {
		currentTimeCount = 0;
		dragTime = 0;
		// The view is told to refresh the prev/next buttons for the new position before the time
		// display is reset to currentTimeCount.
		mView.showByPrevNextBtn();
		setTimeInfo();
		mView.onActionTime(0, getCurrentTimeLength(startIndex));
	}
	
	/**
	 * 是否是第一个视频
	 */
	public boolean isFirstVideo() {
		return startIndex == 0;
	}
	
	/**
	 * 是否是最后一个视频
	 */
	public boolean isLastVideo() {
		return startIndex >= (mCourseDetail.exerciseGroups.size()-1);
	}

	public void initMedia(final int index) {
		if(mCourseDetail!=null&&mCourseDetail.exerciseGroups!=null) {
			// The player's queue is cleared first, so only the chosen group's clips are queued.
			bgMedia.resetResources();
			
			mGroup = mCourseDetail.exerciseGroups.get(index);
			final MyExerciseGroup group = mGroup;
			final int timeLength = getCurrentTimeLength(index);
			if(group.audios!=null) {
				for(int i=0;i<group.audios.size();i++) {
					FileInfo info = group.audios.get(i);
					TimeAudio timeAudio = new TimeAudio();
					final int finalI = i;
					timeAudio.path("file://"+info.getLocalPath()).timeLength(info.length).runOnBegin(new Runnable() {
						@Override
						public void run() {
							// The level animation tips appear only when the second audio of the
							// first group begins.
							if(index == 0&&finalI == 1) {
								mView.showLevelAnimationTips();
							}
							mView.onActionTime(0, timeLength);
						}
					});
					bgMedia.addPlay(timeAudio);
				}
				// Each group except the last ends with a loud next-move cue, and its finish
				// callback advances to the next group on its own.
				if(index<(mCourseDetail.exerciseGroups.size()-1)) {
					TimeAudio timeAudio = new TimeAudio();
					timeAudio.path("m/training/nextmove.mp3")
								.isLoundlyOnFinish(true)
								.isPhaseEnd(true)
								.runOnFinish(new Runnable() {
									@Override
									public void run() {
										// The post sends startNext through the handler, so it runs
										// on the handler's thread and not inside the player
										// callback.
										handler.post(new Runnable() {
											@Override
											public void run() {
												startNext();
											}
										});
									}
								});
					bgMedia.addPlay(timeAudio);
				} else {			
					setEndAudois();
				}
			}
		}
		// The view gets its initial progress array even when no course detail is set.
		mView.onInitPlayProgress(new long[] {100});
	}
	
	void setEndAudois() {
		if(mCourseDetail.endAudios!=null) {
			for(int i=0;i<mCourseDetail.endAudios.size();i++) {
				FileInfo info = mCourseDetail.endAudios.get(i);
				TimeAudio timeAudio = new TimeAudio();
				// Only the final end audio is loud on finish and marks the phase end, and its
				// finish calls endTraining.
				timeAudio.path("file://"+info.getLocalPath()).timeLength(info.length).isLoundlyOnFinish(i==(mCourseDetail.endAudios.size()-1));
				if(i==(mCourseDetail.endAudios.size()-1)) {
					timeAudio.isPhaseEnd(true).runOnFinish(new Runnable() {
						@Override
						public void run() {
							mView.endTraining();
						}
					});
				}
				bgMedia.addPlay(timeAudio);
			}
		}
	}
	
	/**
	 * 设置时间信息
	 */
	public void setTimeInfo() {
		mView.onTimeRun(currentTimeCount,0);
	}
	
	void addBaseAudios(ArrayList<DownloadResource.Resource> list,List<FileInfo> baseAudios) {
		if(baseAudios != null) {
			for(FileInfo baseAudio : baseAudios) {
				DownloadResource.addResource(list, baseAudio);
			}
		}
	}
	
	/**
	 * The list holds the end audios, then for each group its audios, comment file, exercise video,
	 * exercise audio and detail video, skipping nulls.
	 */
	ArrayList<DownloadResource.Resource> getResources() {
		ArrayList<DownloadResource.Resource> resources = new ArrayList<DownloadResource.Resource>();
		if(mCourseDetail!=null&&mCourseDetail.exerciseGroups!=null) {
			addBaseAudios(resources, mCourseDetail.endAudios);
			for(MyExerciseGroup group : mCourseDetail.exerciseGroups) {
				addBaseAudios(resources, group.audios);
				if(group.commentFile!=null) {
					DownloadResource.addResource(resources, group.commentFile);
				}
				Exercise exe = group.getExercise();
				if(exe!=null) {
					FileInfo video = exe.getVideoFile();
					if(video!=null) {
						DownloadResource.addResource(resources, video);
					}
					FileInfo audio = exe.audio;
					if(audio!=null) {
						DownloadResource.addResource(resources, audio);
					}					
					FileInfo detailVideo = exe.getDetailVideoFile();
					if(detailVideo!=null) {
						DownloadResource.addResource(resources, detailVideo);
					}
				}
			}
		}
		return resources;
	}
	
	public TryPlayMedia getAudioMedia() {
		return bgMedia;
	}
	/** 当拖动时的时间 */
	long dragTime = 0;
	
	/**
	 * The drag is mapped onto the total duration. For example, progress 50 of max 100 with a total
	 * of 120000 gives 60000. max must be nonzero.
	 */
	public void dragProgressBar(final int progress,final int max) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				long dragTime = progress*bgMedia.getTotalDuration()/max;
				// The local dragTime hides the field, so the field has to be named explicitly.
				TryTrainingPresenter.this.dragTime = dragTime;
				currentTimeCount = dragTime;
				if(mCourseDetail!=null&&mCourseDetail.exerciseGroups!=null) {
					mView.onPlayProgress(dragTime, bgMedia.getTotalDuration(), 0, 0);
				}
				setTimeInfo();
			}
		});
	}
	
	/**
	 * 停止计时任务
	 */
	public void stopCountTimeTask() {
		// countTimeTask must have run first, because timerHandler is null until then.
		timerHandler.removeCallbacks(timerRunnable);
	}
	
	public void startCountTimeTask() {
		// Playback resumes from the dragged time before ticking restarts.
		bgMedia.playByTimeline(dragTime);
		timerHandler.post(timerRunnable);
	}
	
	/**
	 * 计时任务
	 */
	void countTimeTask() {
		// The timer thread and its runnable are created once and then reused on later calls.
		if(timerHandler==null) {
			HandlerThread thread = new HandlerThread("try-training-timer");
			thread.start();
			timerHandler = new Handler(thread.getLooper());
			
			// The runnable reposts itself every 1000 ms on the timer thread and hands all view
			// work to the main handler.
			timerRunnable  = new Runnable() {
				@Override
				public void run() {
					//计时器
					handler.post(new Runnable() {
						@Override
						public void run() {
							currentTimeCount += 1000;
							setTimeInfo();
						}
					});								
					
					//进度条
					handler.post(new Runnable() {
						public void run() {
							TimeAudio currentAudio = bgMedia.getCurrentAudio();
							long currentDuration = bgMedia.getCurrentMediaDuration();
							if(currentAudio!=null&&currentDuration>0) {
								// Progress is the clip's start on the timeline plus its played
								// time; for example, 20000 + 3500 gives 23500.
								long currentCount = currentAudio.timeline+currentDuration;
								// After a drag, progress stays frozen until playback passes the
								// dragged point, and then dragTime is cleared.
								if(currentCount > dragTime) {
									dragTime = 0;
									mView.onPlayProgress(currentCount, bgMedia.getTotalDuration(), 0, 0);
									//设置进度条
									mView.setSeekBarProgressByTime(currentCount, bgMedia.getTotalDuration());
								} 
							}
						}
					});
					timerHandler.postDelayed(this, 1000);
				}
			};
		} 
		// Removing the runnable before posting it keeps only one tick chain alive.
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.post(timerRunnable);
	}
	/**
	 * 跳转到动作详情页
	 */
	public void toImportantExecrisePage() {
		try {
			// A failed cast or a null detail is caught and printed, and no navigation happens.
			ArrayList<MyExerciseGroup> exercises = (ArrayList<TryTrainingDetail.MyExerciseGroup>) mCourseDetail.exerciseGroups;
			courseBusiness.toImportantExecrisePage(exercises, mGroup);
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * 选择动作页面
	 */
	public void toChangeExecrisePage() {
		if(mCourseDetail == null) {
			return;
		}
		courseBusiness.toChangeExecrisePage(mGroup, (ArrayList<MyExerciseGroup>) mCourseDetail.exerciseGroups);
	}
	
	/**
	 * 通知更换测试动作
	 */
	public void notifyChangeExecrise(String type, long id) {
		MyExerciseGroup group = mGroup;
		// The current group gets the chosen exercise id, and its media is rebuilt at the same
		// index.
		group.customMainExerciseId = id;
		initMedia(startIndex);
		if(mGroup!=null) {
			mView.setTrainingTitle(mGroup.getExercise().name, startIndex);
			mView.startVideo(mGroup.getExercise().getVideoFile().getLocalPath());
			bgMedia.play();
		}
	}

	public void onPause() {
		bgMedia.onPause();
		if(timerHandler!=null) {
			// Pausing stops the tick, but the timer thread stays alive.
			timerHandler.removeCallbacks(timerRunnable);
		}
	}
	
	public void onResume() {
		bgMedia.onResume();
		// Ticking restarts only when the player has a current audio.
		if(bgMedia.getCurrentAudio()!=null) {
			countTimeTask();
		}
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		bgMedia.onDestroy();
		bgMedia = null;
		courseBusiness.onDestroy();
		courseBusiness = null;
		downloadResource.destory();
		if(timerHandler!=null) {
			timerHandler.removeCallbacks(timerRunnable);
			// Quitting the looper ends the timer thread, and the nulled fields let countTimeTask
			// build a new thread if it is called again.
			timerHandler.getLooper().quit();
			timerRunnable = null;
			timerHandler = null;
		}
		// Passing null clears every pending post on the main handler, including the delayed volume
		// change and queued startNext calls.
		handler.removeCallbacksAndMessages(null);
	}
}
