/*
 * Plays narration clips over background music. It owns a BackgroundMedia and a separate player for
 * the voice. Clips registered with addPlay are copied, all or by index, into playingQueue by
 * playAudios. completionListener then plays them one after another. While narration plays, the
 * background is lowered to 0.2 of its stored volume; when the queue empties, the volume is
 * restored and the batch callback runs once. A non-null pending callback marks a batch in progress
 * and blocks new ones until completion or stop clears it.
 */
package com.quadavan.hiyd.training.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

import com.quadavan.hiyd.training.event.VolumeEvent;
import com.quadavan.library.util.SharedPrefUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 1.背景音乐--BackgroundMedia
 * <p/>
 * 2.语音--CommentaryMedia
 */
public class PFMedia {
    BackgroundMedia backgroundMedia;
    android.media.MediaPlayer mediaPlayer;
    Context mContext;
    /**
     * Registered clips. The indexes given to playAudios refer to positions in this list.
     */
    List<TimeAudio> playQList = new ArrayList<>();
    Queue<TimeAudio> playingQueue = new LinkedBlockingQueue<>();
    boolean isCurrentPlayFinish;
    /**
     * The clip now playing; onResume restarts the voice only while it is unfinished.
     */
    TimeAudio currentAudio;
    Runnable currentPlayFinishCallback;


    public BackgroundMedia getBackgroundMedia() {
        return backgroundMedia;
    }

    public float getVolume() {
        // Reads the same preference key that onEventMainThread writes for "CommentaryMedia"
        // events.
        return SharedPrefUtils.get(CommentaryMedia.class.getSimpleName() + "_VOLUME", 0.2f);
    }

    public PFMedia(Context context) {
        mContext = context;
        EventBus.getDefault().register(this);
        backgroundMedia = new BackgroundMedia(mContext);
        mediaPlayer = new android.media.MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(getVolume(), getVolume());
        // These listeners are set once here and serve every clip that play() loads.
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);

    }

    public void resetResources() {
        playQList.clear();
    }

    public void addPlay(TimeAudio audio) {
        playQList.add(audio);
    }

    /**
     * 播放语音片段
     */
    public void playAudios(Runnable playFinishCallback, int... indexs) {
        if(currentPlayFinishCallback != null){
            return;
        }
        currentPlayFinishCallback = playFinishCallback;
        // The queue is filled only when it is empty. Otherwise the leftover queue continues and
        // indexs is ignored. Example: indexs {2, 0} queues playQList[2] and then playQList[0].
        if (playingQueue.isEmpty()) {
            if (indexs == null || indexs.length == 0) {
                playingQueue.addAll(playQList);
            } else {
                for (int i = 0; i < indexs.length; i++) {
                    TimeAudio timeAudio = playQList.get(indexs[i]);
                    if (timeAudio != null) {
                        playingQueue.add(timeAudio);
                    }
                }
            }
        }
        if (!playingQueue.isEmpty()) {
            // Ducks the background. With a stored background volume of 0.5 it plays at 0.1.
            setVolume(0.2f);
        }
        play();
    }

    public void playAudios(int... indexs) {
        playAudios(null,indexs);
    }

    public void setVolume(float volume) {
        // The factor scales the stored background volume, so setVolume(1f) restores it exactly.
        backgroundMedia.mediaPlayer.setVolume(backgroundMedia.getVolume() * volume, backgroundMedia.getVolume() * volume);
    }

    void play() {
        TimeAudio timeAudio = playingQueue.poll();
        if (timeAudio != null) {
            currentAudio = timeAudio;
            currentAudio.isFinish = false;
            try {
                mediaPlayer.reset();
                if (timeAudio.path.startsWith("file://")) {
                    mediaPlayer.setDataSource(timeAudio.path.replace("file://", ""));
                } else {
                    AssetFileDescriptor afd = mContext.getAssets().openFd(timeAudio.path);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed load is handed to the completion logic, so the queue moves on to the
                // next clip or finishes the batch.
                completionListener.onCompletion(mediaPlayer);
            }
        }
    }

    /**
     * 立即停止播放
     */
    public void stop() {
        // After stop() nothing calls completion, so the callback is cleared here to let the next
        // batch start.
        mediaPlayer.stop();
        isCurrentPlayFinish = true;
        currentPlayFinishCallback = null;
    }

    public void onPause() {
        try {
            mediaPlayer.pause();
        }catch (Throwable e){
            e.printStackTrace();
        }
        backgroundMedia.pause();
    }

    public void onResume() {
        if (currentAudio != null && !currentAudio.isFinish) {
            try {
                mediaPlayer.start();
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        backgroundMedia.resume();
    }

    public void onEventMainThread(VolumeEvent event) {
        // The tags are compared against literal class names, the same names used to build the
        // saved preference keys.
        if (event.tag.equals("CommentaryMedia")) {
            mediaPlayer.setVolume(event.volume, event.volume);
            SharedPrefUtils.put(CommentaryMedia.class.getSimpleName() + "_VOLUME", event.volume);
        } else if (event.tag.equals("BackgroundMedia")) {
            backgroundMedia.mediaPlayer.setVolume(event.volume, event.volume);
            SharedPrefUtils.put(BackgroundMedia.class.getSimpleName() + "_VOLUME", event.volume);
        }
    }

    public void onDestroy() {
        try {
            mediaPlayer.release();
        }catch (Throwable e){
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
        backgroundMedia.destroy();
        backgroundMedia = null;
        mediaPlayer = null;
        mContext = null;
    }


    android.media.MediaPlayer.OnPreparedListener preparedListener = new android.media.MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            mp.start();
        }
    };

    android.media.MediaPlayer.OnCompletionListener completionListener = new android.media.MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            if (currentAudio != null) {
                currentAudio.isFinish = true;
            }
            mp.reset();
            // The callback is cleared only after run returns, so a playAudios call made from
            // inside the callback is ignored.
            if (playingQueue.isEmpty()) {
                setVolume(1f);
                if(currentPlayFinishCallback != null){
                    currentPlayFinishCallback.run();
                    currentPlayFinishCallback = null;
                }
            } else {
                play();
            }
        }
    };

    /**
     * A clip path plus a flag that play() clears and completionListener sets.
     */
    public static class TimeAudio implements Serializable {
        public String path;
        public boolean isFinish;

        public TimeAudio(String path) {
            this.path = path;
        }
    }


}
