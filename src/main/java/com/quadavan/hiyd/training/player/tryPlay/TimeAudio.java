/*
 * Describes one segment on a playback timeline: its start, length, an optional audio path where
 * null means a silent gap, a background-ducking flag, finish and phase-end flags, and callbacks
 * for begin, finish and timeline drag. Each fluent setter returns this, so a segment is built in
 * one chained expression.
 */
package com.quadavan.hiyd.training.player.tryPlay;

public class TimeAudio {
    /**
     * Milliseconds; TryPlayMedia uses it directly as a Handler delay for gap segments.
     */
    public long timeLength;
    public long timeline;
    public String path;
    public boolean isLoundlyOnFinish;
    public boolean isFinish;
    public boolean isPhaseEnd;//是否阶段结束

    public Runnable runOnBegin;//主线程执行
    public Runnable runOnFinish;//主线程执行
    public Runnable runByDrag;//json的时间轴拖动执行，主线程执行


    public TimeAudio timeLength(long timeLength){
        this.timeLength = timeLength;
        return this;
    }

    public TimeAudio timeline(long timeline){
        this.timeline = timeline;
        return this;
    }

    public TimeAudio path(String path){
        this.path = path;
        return this;
    }

    public TimeAudio isLoundlyOnFinish(boolean isLoundlyOnFinish){
        this.isLoundlyOnFinish = isLoundlyOnFinish;
        return this;
    }

    public TimeAudio isFinish(boolean isFinish){
        this.isFinish = isFinish;
        return this;
    }

    public TimeAudio isPhaseEnd(boolean isPhaseEnd){
        this.isPhaseEnd = isPhaseEnd;
        return this;
    }

    public TimeAudio runOnBegin(Runnable runOnBegin){
        this.runOnBegin = runOnBegin;
        return this;
    }

    public TimeAudio runOnFinish(Runnable runOnFinish){
        this.runOnFinish = runOnFinish;
        return this;
    }

    public TimeAudio runByDrag(Runnable runByDrag){
        this.runByDrag = runByDrag;
        return this;
    }

    /**
     * Start of the following segment: timeline 3000 and length 2000 give 5000, which TryPlayMedia
     * uses as the next start and as the total duration.
     */
    public long getNextTimeline(){
       return timeline + timeLength;
    }

    /**
     * 提供给时间轴，是否阶段结束
     * @return true表示是
     */
    public boolean checkPhaseEnd(){
        return isPhaseEnd;
    }

}
