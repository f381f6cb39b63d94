/*
 * Plays mp3 clips through one android.media.MediaPlayer. Each clip is either an absolute file path
 * or an asset name that resolves to MUSIC_DIR + name + ".mp3". There are four ways to play:
 * play(file) plays one clip, playList chains a list clip by clip through completion and error
 * callbacks, play4run joins every clip's bytes into one temp file and plays that, and loop runs on
 * the single-thread scheduler and fades in. Volume is stored in SharedPrefUtils under a key built
 * from the subclass name. A VolumeEvent with a matching tag updates it, and a MusicEvent from any
 * other player ducks or restores it. destroy ends the object's use: it unregisters from the bus,
 * stops the scheduler and nulls the player and context.
 */
package com.quadavan.hiyd.training.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.quadavan.hiyd.training.event.MusicEvent;
import com.quadavan.hiyd.training.event.VolumeEvent;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SharedPrefUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class MediaPlayer {
    /**
     * Prefix for asset clips; a name such as "go" is opened as the asset "m/go.mp3".
     */
    public static String MUSIC_DIR = "m/";
    /**
     * This is the runtime subclass's simple name, so each subclass gets its own event tag and
     * preference key.
     */
    protected final String TAG = getClass().getSimpleName();
    protected long time;
    protected ScheduledExecutorService schedule;
    protected long totalDuration;
    protected AssetManager assetManager;
    /**
     * Declared after TAG, so TAG is already set when this initializer runs; for a subclass named
     * CommentaryMedia the key is "CommentaryMedia_VOLUME", the same key PFMedia reads.
     */
    protected final String VOLUME_PREF = TAG + "_VOLUME";
    /**
     * Handle of a one-shot job from play(Runnable, long); cancelSchedule cancels it together with
     * playTimerFuture.
     */
    protected ScheduledFuture<?> playFuture;
    protected ScheduledFuture<?> playTimerFuture;
    protected long stepTime;
    protected Runnable playRunnable;
    protected long delay;
    protected android.media.MediaPlayer mediaPlayer;
    protected float volume;
    protected int currentIndex = 0;
    /**
     * Read inside every onPrepared callback, so a clip that finishes preparing while paused is
     * started and then paused at once.
     */
    protected boolean pause;
    protected Context context;
    /**
     * Holds the current duck or restore fade, so the next MusicEvent can cancel it before it
     * starts a new one.
     */
    protected ValueAnimator animator = null;


    /**
     * The stored volume must be loaded before createMediaPlayer, because createMediaPlayer applies
     * it to the new player.
     */
    public MediaPlayer(Context context) {
        EventBus.getDefault().register(this);
        this.context = context.getApplicationContext();
        this.assetManager = context.getAssets();
        volume = SharedPrefUtils.get(VOLUME_PREF, getDefaultVolume());
        mediaPlayer = createMediaPlayer();

        // Has a single thread, so scheduled play jobs run one at a time and off the main thread.
        schedule = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Releases any existing player before it builds a new one; during construction mediaPlayer is
     * still null, so it only builds.
     */
    protected android.media.MediaPlayer createMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        player.setAudioStreamType(getDefaultAudioStreamType());
        player.setVolume(volume, volume);
        if(Build.VERSION.SDK_INT < 19){
        }
        return player;
    }


    /**
     * Clears the pause flag and puts back the stored volume, which undoes any fade level, but
     * leaves the player's data source alone; resetMedia does that.
     */
    public void reset() {
        pause = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (IllegalStateException e) {
        }
    }

    public void resetMedia() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The flag is set before the player is paused, so a clip that is still preparing is also
     * paused when its onPrepared runs.
     */
    public void pause() {
        pause = true;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
        }
    }


    /**
     * 停止当前的播放
     */
    public void stop() {
        // Pending scheduled jobs are cancelled first, so a queued loop job cannot start the player
        // again after it stops.
        cancelSchedule();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                // After stop the player is reset to the idle state, where setDataSource can be
                // called again.
                mediaPlayer.reset();
            }
        } catch (IllegalStateException e) {
        }
    }


    public void destroy() {
        EventBus.getDefault().unregister(this);
        cancelSchedule();
        schedule.shutdownNow();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }

        mediaPlayer = null;
        context = null;
        assetManager = null;
        playRunnable = null;
    }


    public void resume() {
        pause = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Only events whose tag equals this TAG apply; the value is saved so the next instance starts
     * at the same level.
     */
    public void onEventMainThread(VolumeEvent event) {
        if (!TAG.equals(event.tag)) {
            return;
        }
        volume = event.volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
        SharedPrefUtils.put(VOLUME_PREF, volume);
    }

    /**
     * Reacts to events from other players only. When event.min is set, the volume fades down to
     * one eighth over 500 ms (0.2 becomes 0.025); otherwise it rises from that eighth back to the
     * stored volume over 1000 ms.
     */
    public void onEventMainThread(MusicEvent event) {
        if (getClass().getSimpleName().equals(event.tag)) {
            return;
        }
        // Cancels the previous fade, so two animators never set the volume at the same time.
        if(animator != null){
            animator.removeAllListeners();
            animator.cancel();
        }
        float destVolume = volume / 8;
        if (event.min) {
            animator = ValueAnimator.ofFloat(volume, destVolume);
            animator.setDuration(500);
        } else {
            animator = ValueAnimator.ofFloat(destVolume, volume);
            animator.setDuration(1000);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(v, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        animator.start();
    }


    /**
     * Runs the job at once on the scheduler thread. prepare() is synchronous, and the prepared
     * listener then starts looped playback.
     */
    public void loop(final String file) {
        cancelSchedule();
        play(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.reset();
                try {
                    setDataSource(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(android.media.MediaPlayer mp) {
                        mp.setLooping(true);
                        mp.start();
                        // A local animator, not the animator field, so a MusicEvent does not
                        // cancel this fade-in from 0 to the stored volume.
                        ValueAnimator animator = ValueAnimator.ofFloat(0, volume);
                        animator.setDuration(1000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float v = (Float) animation.getAnimatedValue();
                                if (mediaPlayer != null) {
                                    mediaPlayer.setVolume(v, v);
                                }
                            }
                        });
                        animator.start();
                    }
                });
                try {
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    /**
     * 播放单个语音
     *
     * @param file
     */
    public void play(String file) {
        play(file, null);
    }

    /**
     * Prepares the clip synchronously and starts it in onPrepared. On completion the listener gets
     * the clip's duration in ms. Any exception, such as a missing asset, reports 0 instead. An
     * empty or null file returns without calling the listener.
     */
    public void play(String file, final OnComplateListener onComplateListener) {
        if (TextUtils.isEmpty(file)) return;
        try {
            // A failed reset is ignored, so a new source is still tried.
            mediaPlayer.reset();
        }catch (Exception e){

        }
        try {
            setDataSource(file);
            mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(android.media.MediaPlayer mp) {
                    mp.start();
                    if (pause) {
                        mp.pause();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    // The duration is read before reset, because reset drops the source.
                    long totalDuration = mp.getDuration();
                    mediaPlayer.reset();
                    if (onComplateListener != null) {
                        onComplateListener.onComplate(totalDuration);
                    }
                }
            });
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (onComplateListener != null) {
                onComplateListener.onComplate(0);
            }
        }
    }
    protected int getDefaultAudioStreamType(){
        return AudioManager.STREAM_MUSIC;
    }
    protected float getDefaultVolume(){
        return  0.2f;
    }
    /**
     * 播放一组声音
     *
     * @param soundList
     */
    public void play(ArrayList<String> soundList, OnComplateListener onComplateListener) {
        play(soundList, onComplateListener, 0);
    }


    /**
     * totalDuration and the player are cleared before the first clip, so the total covers only
     * this list.
     */
    public void play(ArrayList<String> soundList, OnComplateListener onComplateListener, long paddingTime) {
        totalDuration = 0;
        currentIndex = 0;
        mediaPlayer.reset();
        playList(soundList, 0, onComplateListener);
    }

    /**
     * Plays soundList[index] and, through its completion or error callback, calls itself with
     * index + 1. Example: [a, b] with b missing; a completes, b's setDataSource throws, the player
     * resets, index 2 ends the list, and the listener gets a's duration only.
     */
    private void playList(final ArrayList<String> soundList, final int index, final OnComplateListener onComplateListener) {
        if (soundList == null || soundList.isEmpty() || index >= soundList.size()) {
            // The listeners are cleared at the end, so a later play on this player does not move
            // on into this finished list.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            if (onComplateListener != null) {
                onComplateListener.onComplate(totalDuration);
            }
            return;
        }
        mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                // Each clip's duration is added only once it has prepared, so clips that fail add
                // nothing to the total.
                totalDuration += mp.getDuration();
                try {
                    mp.start();
                    if (pause) {
                        mp.pause();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                mp.reset();
                playList(soundList, index + 1, onComplateListener);
            }
        });
        mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                mp.reset();
                playList(soundList, index + 1, onComplateListener);
                // Returning true keeps the player from also calling onCompletion, so the next
                // index is reached once.
                return true;
            }
        });
        try {
            setDataSource(soundList.get(index));
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.reset();
            playList(soundList, index + 1, onComplateListener);
        }
    }

    /**
     * Opens each clip as a stream and skips any that cannot be opened, then copies them in order
     * into one temp file and plays it as a single source. totalDuration is therefore that file's
     * duration. A null or empty list returns without calling the listener.
     */
    public void play4run(ArrayList<String> soundList, final OnComplateListener onComplateListener) {
        totalDuration = 0;
        currentIndex = 0;
        try {
            mediaPlayer.reset();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(soundList == null || soundList.isEmpty()){
            return;
        }
        Vector<InputStream> vector = new Vector<>();
        for (final String file : soundList) {
            InputStream inputStream = null;
            if (file.startsWith(File.separator)) {
                try {
                    inputStream = new FileInputStream(new File(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    inputStream = assetManager.open(MUSIC_DIR + file + ".mp3", AssetManager.ACCESS_STREAMING);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inputStream != null){
                vector.add(inputStream);
            }
        }

        // Uses a fixed file name, deleted first, so each call overwrites the previous output.
        File file = new File(FileUtils.getFileDir(context,"temp"), "soundlist.mp3");
        if(file.exists()){
            file.delete();
        }
        // Reads each stream to its end in order and closes it before moving to the next.
        SequenceInputStream sequenceInputStream = new SequenceInputStream(vector.elements());
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int length;
            while ((length = sequenceInputStream.read(data)) != -1 ){
                fileOutputStream.write(data, 0, length);
            }
            fileOutputStream.close();
            sequenceInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(android.media.MediaPlayer mp) {
                    try {
                        totalDuration += mp.getDuration();
                    }catch (Exception e){

                    }
                    try {
                        mp.start();
                        if (pause) {
                            mp.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Unlike play(String), this completion does not reset the player.
            mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    if (onComplateListener != null) {
                        onComplateListener.onComplate(totalDuration);
                    }
                }
            });
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (onComplateListener != null) {
                onComplateListener.onComplate(0);
            }
        }
    }


    /**
     * Any earlier one-shot or timer job is cancelled, so at most one scheduled job is pending.
     */
    protected void play(Runnable runnable, long delay) {
        cancelSchedule();
        playFuture = schedule.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Needs playRunnable to have been set first; without it nothing is scheduled. Both times are
     * in milliseconds.
     */
    protected void playWithTimer(long initialDelay, long period) {
        cancelSchedule();
        if (playRunnable == null) {
            return;
        }
        playTimerFuture = schedule.scheduleAtFixedRate(playRunnable, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Asset example: "count/3" is opened as "m/count/3.mp3". The descriptor is closed after
     * setDataSource has taken it.
     */
    protected void setDataSource(String item) throws IOException {
        if (item.startsWith(File.separator)) {
            mediaPlayer.setDataSource(item);
        } else {
            item += ".mp3";
            AssetFileDescriptor afd = assetManager.openFd(MUSIC_DIR + item);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
        }
    }

    /**
     * The same path rules as setDataSource(String), applied to the given player instead of the
     * field.
     */
    protected void setDataSource(android.media.MediaPlayer mediaPlayer, String item) throws IOException {
        if (item.startsWith(File.separator)) {
            mediaPlayer.setDataSource(item);
        } else {
            item += ".mp3";
            AssetFileDescriptor afd = assetManager.openFd(MUSIC_DIR + item);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }


    /**
     * cancel(true) also interrupts a job that is already running.
     */
    protected void cancelSchedule() {
        if (playFuture != null) {
            playFuture.cancel(true);
        }
        playFuture = null;
        if (playTimerFuture != null) {
            playTimerFuture.cancel(true);
        }
        playTimerFuture = null;
    }


    /**
     * Gets the played time in ms, or 0 from the failure paths of play(String) and play4run.
     */
    public interface OnComplateListener {
        void onComplate(long complateTime);
    }

    /**
     * 播放片段结束，子类可对某些步骤做清理工作，如释放资源
     */
    protected void finish() {
        // After playRunnable is cleared, playWithTimer returns without scheduling until a new
        // runnable is set.
        playRunnable = null;
        cancelSchedule();
    }

}
