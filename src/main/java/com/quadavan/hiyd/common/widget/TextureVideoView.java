/*
 * Plays an exercise's video into this TextureView through an ExoPlayer instance, and sizes the
 * view so the video keeps its aspect ratio. playExercise plays the cached local file if it exists.
 * Otherwise it downloads the file on a background thread into a .tmp file, renames it, and posts
 * playback back to the UI thread. start() builds a fresh player for each path, and the player's
 * size callbacks feed onMeasure through mVideoWidth and mVideoHeight. Player errors walk a
 * fallback chain: a re-download, then the backup URL, then the error listener. The two try flags
 * are shared between the player listener and the download thread's posted callbacks.
 */
package com.quadavan.hiyd.common.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.training.activity.VideoActivity;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.library.net.body.ProgressResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class TextureVideoView extends TextureView {
    private SimpleExoPlayer player;
    /**
     * Video frame size reported by the player; both stay 0 until the first size callback, and
     * onMeasure applies its aspect-ratio logic only when both are positive.
     */
    private int mVideoWidth, mVideoHeight;
    private String videoPath;
    /**
     * The listeners use MediaPlayer callback types but are invoked with a null player, and the
     * error listener with zero codes, because playback actually runs through ExoPlayer.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    /**
     * When true, a finished video is left at its end instead of being seeked back to the start.
     */
    private boolean yoga;

    public boolean isYoga() {
        return yoga;
    }

    public void setYoga(boolean yoga) {
        this.yoga = yoga;
    }

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only for UNSPECIFIED specs; for AT_MOST and EXACTLY
        // it takes the spec size, which the branches below may then override.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            // Both dimensions are fixed by the parent, so they are filled even if that distorts
            // the video's aspect ratio.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                // Example: an exact width of 1080 with a 640x360 video gives height 1080*360/640 =
                // 607, which is then clamped if a smaller AT_MOST height applies.
                height = width * mVideoHeight / mVideoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * mVideoWidth / mVideoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                // Neither side is exact, so measuring starts from the native video size and scales
                // down to fit each AT_MOST bound in turn, height first and then width.
                width = mVideoWidth;
                height = mVideoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // Scales the width by the same factor as the height; a 640x360 video with a
                    // maximum height of 180 becomes 320x180.
                    width = width * heightSpecSize / height;
                    height = heightSpecSize;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // Recomputes the height from the native ratio; a 640x360 video with a maximum
                    // width of 320 gets height 360*320/640 = 180.
                    height = mVideoHeight * widthSpecSize / mVideoWidth;
                    width = widthSpecSize;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    private Thread downloadThread;
    private Exercise exercise;
    /**
     * Fallback state: tryErrorVideoDownload marks that an error-triggered re-download was started,
     * and tryErrorVideoHttp marks that the backup URL was tried. playExercise resets both for each
     * exercise.
     */
    private boolean tryErrorVideoHttp;
    private boolean tryErrorVideoDownload;

    /**
     * Switches to a new exercise: it resets the fallback flags and abandons any running download,
     * then either plays the cached file or starts downloading it.
     */
    public void playExercise(Exercise exercise) {
        this.exercise = exercise;
        tryErrorVideoDownload = false;
        tryErrorVideoHttp = false;
        if (downloadThread != null) {
            try {
                // Interrupt only asks the thread to stop; the blocking OkHttp call keeps running
                // and may still write the file, but plays it only if its exercise is still current.
                downloadThread.interrupt();
            } catch (Exception e) {
            }
        }
        downloadThread = null;
        // A null exercise only drops the pending download; the current player is not stopped.
        if (this.exercise == null) return;
        FileInfo videoInfo = exercise.getVideoFile();
        // getVideoFile() must be non-null here; whether the local path exists decides between
        // direct playback and a download.
        String path = videoInfo.getLocalPath();
        File video = new File(path);
        if (video.exists()) {
            setVideoPath(path);
        } else {
            downloadVideo(exercise);
        }
    }

    void downloadVideo(final Exercise exercise) {
        if (exercise == null)
            return;
        // The download runs off the UI thread because the OkHttp call below is synchronous; every
        // view update is posted back with post().
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final FileInfo info = exercise.getVideoFile();
                if (info == null)
                    return;
                String url = info.backupsUrl;
                Logger.d("downwload video: %s", url);
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                final String videoFilePath = info.getLocalPath();
                // Progress updates from the wrapped body are received but ignored.
                final ProgressResponseBody.ProgressListener progressListener = new ProgressResponseBody.ProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                    }
                };
                // A new client is built for each download, with a 10 s connect timeout and a 60 s
                // read timeout.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(60000, TimeUnit.MILLISECONDS)
                        .addNetworkInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Response originalResponse = chain.proceed(chain.request());
                                return originalResponse.newBuilder()
                                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                        .build();
                            }
                        })
                        .build();
                Request request = new Request.Builder()
                        .url(url).build();
                Response response;
                // Writing to a sibling .tmp file means the real path appears only after a full
                // transfer, so playExercise's exists() check does not pick up a partial download
                // from this code.
                final File tmpFile = new File(videoFilePath + ".tmp");
                try {
                    response = client.newCall(request).execute();
                    ResponseBody body = response.body();
                    if (!response.isSuccessful()) {
                        body.close();
                        throw new IOException("Unexpected response code " + response.code());
                    }
                    BufferedSource source = body.source();
                    BufferedSink sink = Okio.buffer(Okio.sink(tmpFile));
                    // writeAll streams the whole body into a temporary file that is moved to the
                    // final path only once the transfer has completed.
                    sink.writeAll(source);
                    sink.close();
                    // renameTo reports failure by returning false instead of throwing, so a failed
                    // move is turned into an IOException to reach the cleanup branch.
                    if (!tmpFile.renameTo(new File(videoFilePath))) {
                        throw new IOException("Cannot move video to " + videoFilePath);
                    }
                    // Playback starts only if the view is visible when the download ends;
                    // otherwise the saved file is simply found by the next playExercise call.
                    if (getVisibility() == VISIBLE) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Identity check against the current field: the result is dropped
                                // if another exercise was selected while this download ran.
                                if (exercise != TextureVideoView.this.exercise) {
                                    return;
                                }
                                try {
                                    setVideoPath(videoFilePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes any partial temp file so that a later attempt starts from nothing.
                    tmpFile.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Streams the backup URL only when this failed download was the
                            // error-triggered retry and the URL has not been tried yet. A failed
                            // first download started by playExercise stops here.
                            if (exercise == TextureVideoView.this.exercise && tryErrorVideoDownload
                                    && !tryErrorVideoHttp) {
                                tryErrorVideoHttp = true;
                                try {
                                    setVideoPath(info.backupsUrl);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
        downloadThread.start();
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    /**
     * Setting a path immediately restarts playback, because start() tears down any previous player
     * first.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        start();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * Takes a VideoActivity and stores it as the generic MediaPlayer error listener.
     */
    public void setOnErrorListener(VideoActivity onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    /**
     * Builds a new player on each call; an empty path leaves the view with no player at all.
     */
    public void start() {
        if (player != null) {
            stopPlayback();
        }
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.setVideoTextureView(this);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // States reached while playWhenReady is false, that is while paused, trigger no
                // callbacks.
                if (playWhenReady) {
                    if (playbackState == Player.STATE_ENDED) {
                        if (!isYoga()) {
                            try {
                                // Seeking to 0 after STATE_ENDED while playWhenReady is still true
                                // replays the video, so it loops unless yoga mode is on.
                                player.seekTo(0);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if (onCompletionListener != null)
                            onCompletionListener.onCompletion(null);
                    } else if (playbackState == Player.STATE_READY) {
                        // STATE_READY can be reached again after buffering or seeking, so
                        // onPrepared may fire more than once per video.
                        if (onPreparedListener != null)
                            onPreparedListener.onPrepared(null);
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // With an exercise set, the first error re-downloads the file, the second streams
                // the backup URL, and later errors reach onErrorListener. Without an exercise,
                // every error goes straight to the listener.
                if(exercise != null){
                    if(!tryErrorVideoDownload){
                        tryErrorVideoDownload = true;
                        downloadVideo(exercise);
                        return;
                    }
                    if(!tryErrorVideoHttp){
                        tryErrorVideoHttp = true;
                        try {
                            String backupsUrl = exercise.getVideoFile().backupsUrl;
                            // setVideoPath goes through start(), which replaces the failing player
                            // with a new one.
                            setVideoPath(backupsUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                if (onErrorListener != null)
                    onErrorListener.onError(null, 0, 0);
            }
        });
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // The stored size drives onMeasure, and requestLayout makes the view measure
                // itself again with the new aspect ratio.
                mVideoWidth = width;
                mVideoHeight = height;
                requestLayout();
            }
        });
        final Context context = getContext();
        // The null transfer listener means no bandwidth metering; the user agent is built from the
        // app's package name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getPackageName()), null);
        // remote fallback paths are played as URLs, everything else as local files
        Uri uri = videoPath.startsWith("http://") || videoPath.startsWith("https://")
                ? Uri.parse(videoPath) : Uri.fromFile(new File(videoPath));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
        // Playback starts automatically as soon as the source is prepared.
        player.setPlayWhenReady(true);
        player.prepare(mediaSource);
    }

    public void resume() {
        if (null != player)
            player.setPlayWhenReady(true);
    }

    public void pause() {
        if (null != player)
            player.setPlayWhenReady(false);
    }

    /**
     * Can be called repeatedly: with no player it only clears the field.
     */
    public void stopPlayback() {
        if (null != player) {
            player.stop();
            player.release();
        }

        player = null;
    }

    public void release() {
        stopPlayback();
    }

    /**
     * Returns 0 when no player exists, for example before a path is set or after release().
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * A READY player counts as playing even while paused, because playWhenReady is not checked.
     */
    public boolean isPlaying() {
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }
}
