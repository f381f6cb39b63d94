/*
 * View contract for a timed training player, covering progress and time callbacks, download
 * progress, title, video start, level tips and previous and next buttons.
 */
package com.quadavan.hiyd.training.framework.view;

public interface ITryTrainingView extends IView {

    void setSeekBarProgressByTime(long currentPosition,long totalTime);
    void onPlayProgress(long total,long duration, long finalprogress, long videoprogress);
    void endTraining();
    void updateDownloadProgress(int currentProgress);
    /**
     * Receives a long array named for start times and durations, whose layout is set by the
     * caller.
     */
    void onInitPlayProgress(long[] startTimeAndDuration);
    void readyGo();

    void onTimeRun(long via, long duration);
    void setTrainingTitle(String title,int count);

    void startVideo(String path);

    void onActionTime(int index, long duration);
    void showLevelAnimationTips();
    void showByPrevNextBtn();
}
