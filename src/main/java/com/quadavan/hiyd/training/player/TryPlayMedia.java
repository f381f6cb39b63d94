/*
 * Plays a queue of timed TimeAudio segments, laid end to end by addPlay, over a background music
 * player. play takes the segment at playIndex. A segment with a path loads into one shared
 * MediaPlayer, is started in preparedListener, and on completion runs its finish hook and calls
 * nextPlay. A segment with a null path is a silent gap: a Handler runnable does the same when its
 * delay runs out. playByTimeline jumps into the middle of a segment by leaving an offset in
 * currentDurationByGrag, which the seek or the gap delay uses up; onDestroy must be the last call.
 */
package com.quadavan.hiyd.training.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;

import com.quadavan.hiyd.training.event.VolumeEvent;
import com.quadavan.hiyd.training.player.tryPlay.TimeAudio;
import com.quadavan.library.util.SharedPrefUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TryPlayMedia {

    Context mContext;
    BackgroundMedia backgroundMedia;
    MediaPlayer mediaPlayer;
    /**
     * Segments in play order; when added only through addPlay, each one starts where the previous
     * one ends.
     */
    List<TimeAudio> playQList = new ArrayList<>();
    /**
     * Length of each phase in order; running sums give the phase boundaries used by the phase
     * lookups.
     */
    List<Long> phaseTimeLines = new ArrayList<>();
    TimeAudio currentAudio;
    /**
     * Offset into the current segment left by a timeline jump; non-zero means a seek or shortened
     * gap is still pending, and it is cleared once used.
     */
    long currentDurationByGrag = 0;
    private Handler gapHandler;
    private Runnable gapRunnable;
    /**
     * Gap timer state: the delay still owed, the uptime when it was last posted, and whether
     * onPause has taken it off the handler.
     */
    private long gapRemaining;
    private long gapStartedAt;
    private boolean gapPaused;

    public TryPlayMedia(Context context) {
        mContext = context;

        EventBus.getDefault().register(this);
        backgroundMedia = new BackgroundMedia(mContext);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(getVolume(), getVolume());
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    public BackgroundMedia getBackgroundMedia() {
        return backgroundMedia;
    }

    /**
     * Reads the commentary volume under the key onEventMainThread writes, or 0.2 when nothing is
     * stored.
     */
    public float getVolume(){
        float defaultVolume = 0.2f;
        float volume = SharedPrefUtils.get(CommentaryMedia.class.getSimpleName() + "_VOLUME", defaultVolume);
        return volume;
    }

    public void resetResources(){
        playIndex = 0;
        currentDurationByGrag = 0;
        playQList.clear();
    }

    /**
     * Places the segment at the current total end, so its length must be set before adding;
     * lengths 3000 then 2000 give starts 0 and 3000 and a total of 5000.
     */
    public void addPlay(TimeAudio timeAudio){
        timeAudio.timeline(getTotalDuration());
        playQList.add(timeAudio);
    }

    public long getPhaseDuration(int phaseIndex) {
        if (phaseIndex > -1 && phaseIndex < phaseTimeLines.size()) {
            return phaseTimeLines.get(phaseIndex);
        }
        return 0;
    }

    /**
     * Position inside the containing phase: with phases 5000 and 3000, 6000 misses (0,5000), the
     * base moves to 5000 and it falls in (5000,8000), giving 1000. Bounds are strict, so exact
     * boundaries and positions past the end give 0.
     */
    public long getProgressByPhaseDuration(long duration) {
        long pseDur = 0;
        for (Long pse : phaseTimeLines) {
            if (duration > pseDur && duration < (pseDur + pse)) {
                return duration - pseDur;
            } else {
                pseDur += pse;
            }
        }
        return 0;
    }

    /**
     * Scales the background player by its own stored volume; play ducks with 0.2 and the
     * completion listener restores with 1.
     */
    public void setVolume(float volume){
        this.backgroundMedia.mediaPlayer.setVolume(backgroundMedia.getVolume() * volume, backgroundMedia.getVolume() * volume);
    }

    /**
     *
     * @param timeline 当前进度
     */
    public void playByTimeline(long timeline){
        // Walks back to the latest segment starting strictly before timeline: starts 0, 3000, 5000
        // and timeline 4000 pick index 1 with offset 1000. A timeline of 0 or less matches nothing
        // and leaves index and offset unchanged.
        for(int i=playQList.size()-1; i>=0; i--){
            TimeAudio timeAudio = playQList.get(i);
            if(timeline > timeAudio.timeline){
                currentDurationByGrag = timeline - timeAudio.timeline;
                playIndex = i;
                break;
            }
        }

        play();
    }

    public long getTotalDuration() {
        return playQList.isEmpty() ? 0 : playQList.get(playQList.size() - 1).getNextTimeline();
    }

    /**
     * 获取当前动作所在阶段
     *
     * @param duration 当前时间
     * @return index
     */
    public int getCurrentPhaseIndex(long duration) {
        // Adds up phase lengths until duration falls below the sum: phases 5000 and 3000 with 6000
        // return 1; at or past the total end it returns 0.
        long pseDur = 0;
        for (int i = 0; i < phaseTimeLines.size(); i++) {
            pseDur += getPhaseDuration(i);
            if (duration < pseDur) {
                return i;
            }
        }
        return 0;
    }

    public TimeAudio getCurrentAudio(){
        if(playIndex < playQList.size()){
            return playQList.get(playIndex);
        }
        return null;
    }

    /**
     * A pending jump offset wins over the player position; gap segments, no segment, or a zero
     * position report 1, so the result is always positive.
     */
    public long getCurrentMediaDuration(){
        if(currentDurationByGrag > 0){
            return currentDurationByGrag;
        }

        TimeAudio audio = getCurrentAudio();
        if(audio == null || audio.path == null) return 1;
        long duration = mediaPlayer.getCurrentPosition();
        return duration <= 0 ? 1 : duration;
    }

    public long[] getPhaseTimeLines() {
        long[] timeLines = new long[phaseTimeLines.size()];
        for (int i = 0; i < phaseTimeLines.size(); i++) {
            timeLines[i] = phaseTimeLines.get(i);
        }
        return timeLines;
    }

    //************************流程通知*******************************
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The begin hook runs before start; the pending offset is then applied as a seek and
            // cleared so completion can advance normally.
            if(currentAudio.runOnBegin != null){
                currentAudio.runOnBegin.run();
            }
            mp.start();
            if(currentDurationByGrag > 0){
                mp.seekTo((int) currentDurationByGrag);
                currentDurationByGrag = 0;
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Marks the segment done, lifts ducking only for segments flagged to, then runs the
            // finish hook.
            if(currentAudio != null) {
                currentAudio.isFinish = true;
                if(currentAudio.isLoundlyOnFinish){//恢复背景音乐音量
                    setVolume(1f);
                }

                if(currentAudio.runOnFinish != null){
                    currentAudio.runOnFinish.run();
                }
            }

            // Auto-advance waits while a jump offset is pending; play's load-failure path clears
            // the offset first, so a file that can't load is passed over.
            if(currentDurationByGrag == 0){
                nextPlay();
            }
        }
    };

    //************************play和播放控制*******************************
    int playIndex = 0;
    /**
     * Stepping past the last segment makes getCurrentAudio return null, so play returns and the
     * sequence ends.
     */
    void nextPlay(){
        playIndex++;
        play();
    }

    /**
     * Absolute timeline position: a segment starting at 3000 with 1200 played gives 4200.
     */
    public long getStartTimePregress(){
        TimeAudio audio = getCurrentAudio();
        long cdbg = getCurrentMediaDuration();
        if (audio == null || cdbg <= 0) {
            return 0;
        }

        return audio.timeline + cdbg;
    }

    private void cancelGap() {
        if(gapHandler != null && gapRunnable != null){
            gapHandler.removeCallbacks(gapRunnable);
        }
        gapRunnable = null;
        gapPaused = false;
    }

    public void play(){
        // Removing any pending gap runnable first keeps an old gap from firing nextPlay on top of
        // the new segment.
        cancelGap();
        final TimeAudio audio = getCurrentAudio();
        if(audio == null){
            return;
        }

        currentAudio = audio;
        if(audio.path == null){
            if(currentDurationByGrag > 0 && currentAudio.runByDrag != null){
                currentAudio.runByDrag.run();
            }

            try {
                // Pause can throw in some player states, such as idle after reset, so failures are
                // ignored.
                mediaPlayer.pause();
            } catch (Throwable th) {

            }
            if(currentAudio.runOnBegin != null){
                currentAudio.runOnBegin.run();
            }

            if(gapHandler == null) gapHandler = new Handler();
            gapRunnable = new Runnable() {
                @Override
                public void run() {
                    gapRunnable = null;
                    if(currentAudio.runOnFinish != null){
                        currentAudio.runOnFinish.run();
                    }

                    currentDurationByGrag = 0;
                    nextPlay();
                }
            };
            // The gap is shortened by any jump offset: length 10000 with offset 4000 waits 6000
            // ms.
            gapRemaining = audio.timeLength - currentDurationByGrag;
            gapStartedAt = SystemClock.uptimeMillis();
            gapHandler.postDelayed(gapRunnable, gapRemaining);
            return;
        }

        try {
            currentAudio.isFinish = false;
            mediaPlayer.reset();
            // Ducking stays on across unflagged segments and is lifted only when a flagged segment
            // completes.
            if(!audio.isLoundlyOnFinish){//压低背景音乐音量
                setVolume(0.2f);
            }
            if(audio.path.startsWith("file://")){
                mediaPlayer.setDataSource(audio.path.replace("file://", ""));
            } else {
                AssetFileDescriptor afd = mContext.getAssets().openFd(audio.path);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            currentDurationByGrag = 0;
            completionListener.onCompletion(mediaPlayer);
        }
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void onPause() {
        try {
            mediaPlayer.pause();
        }catch (Throwable th){
            th.printStackTrace();
        }
        // Freezes the gap by removing the runnable and deducting elapsed time: 6000 posted at
        // uptime 1000 and paused at 3500 leaves 3500. gapPaused stops a second pause from
        // deducting again.
        if(gapRunnable != null && !gapPaused){
            gapHandler.removeCallbacks(gapRunnable);
            gapRemaining -= SystemClock.uptimeMillis() - gapStartedAt;
            gapPaused = true;
        }
        backgroundMedia.pause();
    }

    public void onResume() {
        // Only an unfinished file segment restarts here; a gap resumes through the timer below,
        // clamped at 0 if overrun.
        if(currentAudio != null && currentAudio.path != null && !currentAudio.isFinish) {
            try {
                mediaPlayer.start();
            } catch (Throwable th){
                th.printStackTrace();
            }
        }
        if(gapRunnable != null && gapPaused){
            gapPaused = false;
            gapStartedAt = SystemClock.uptimeMillis();
            gapHandler.postDelayed(gapRunnable, Math.max(0, gapRemaining));
        }
        backgroundMedia.resume();
    }

    public void onEventMainThread(VolumeEvent event){
        // The tag picks the player; the commentary value is stored under the key getVolume reads.
        if(event.tag.equals("CommentaryMedia")){
            mediaPlayer.setVolume(event.volume, event.volume);
            SharedPrefUtils.put(CommentaryMedia.class.getSimpleName() + "_VOLUME", event.volume);
        } else if(event.tag.equals("BackgroundMedia")){
            backgroundMedia.mediaPlayer.setVolume(event.volume, event.volume);
            SharedPrefUtils.put(BackgroundMedia.class.getSimpleName() + "_VOLUME", event.volume);
        }
    }

    public void onDestroy() {
        // The gap is cancelled before release so its runnable can't reach the released player.
        cancelGap();
        try {
            mediaPlayer.release();
        }catch (Throwable th){
            th.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
        backgroundMedia.destroy();
        backgroundMedia = null;
        mediaPlayer = null;
        mContext = null;
    }
}
