/*
 * Stand-in for GSYVideoPlayer, which no Maven repository serves. A video player is a renderer: this is
 * a plain stand-in that lets the app's code run, own code written from the app's calls, holding only
 * the members the app calls. Nothing is decoded or shown; a clip ends after the length its mp4 header gives.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * A frame that inflates the layout a subclass names and puts a back button, a title and a
 * fullscreen button over it. startPlayLogic reports the video prepared (nothing is decoded), then its
 * end once the clip's length has passed; there is no window fullscreen.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    /** The main thread, where the players report; a release drops the ends still to come. */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final boolean ifCurrentIsFullscreen;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private TextView titleTextView;
    private String url;
    private GSYSampleCallBack callBack;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        ifCurrentIsFullscreen = Boolean.TRUE.equals(fullFlag);
        initInflate(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        ifCurrentIsFullscreen = false;
        initInflate(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ifCurrentIsFullscreen = false;
        initInflate(context);
    }

    /** The layout inflated into the player; 0, none, unless a subclass names one. */
    public int getLayoutId() {
        // The library returns its own standard layout here; this stub inflates none by default and
        // makes the back button, title and fullscreen button in code instead of finding them in a
        // layout.
        return 0;
    }

    protected void initInflate(Context context) {
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        backButton = new ImageView(context);
        addView(backButton, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        titleTextView = new TextView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.START);
        titleParams.leftMargin = size;
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleTextView, titleParams);
        fullscreenButton = new ImageView(context);
        addView(fullscreenButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleTextView.setText(title);
        return true;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * With a url set up, the callback hears on the main thread that the video is prepared, and that it
     * ended once the clip's length has passed.
     */
    public void startPlayLogic() {
        final GSYSampleCallBack callBack = this.callBack;
        final String url = this.url;
        if (callBack != null && !TextUtils.isEmpty(url)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onPrepared(url);
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread as it opens the url; at -1 no end is ever reported.
                    long length = length(url);
                    if (length >= 0) {
                        MAIN.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                onAutoCompletion();
                            }
                        }, StandardGSYVideoPlayer.this, SystemClock.uptimeMillis() + length);
                    }
                }
            }).start();
        }
    }

    /** The clip has played to its end. */
    protected void onAutoCompletion() {
        callBack.onAutoComplete(url);
    }

    /** The clip's length in ms from its mp4 movie header (time scale, duration); -1 if it can't be read. */
    static long length(String url) {
        try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
            for (int box = 0; box != 0x6d766864; ) box = box << 8 | in.readUnsignedByte(); // "mvhd"
            int version = in.readUnsignedByte();
            // Skips three flag bytes and the creation and modification times: 8 bytes each in
            // version 1 (3 + 16 = 19), 4 each in version 0 (3 + 8 = 11).
            in.skipBytes(version == 1 ? 19 : 11);
            long scale = in.readInt() & 0xffffffffL;
            long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
            // A time scale of 600 with a duration of 3000 gives 3000 * 1000 / 600 = 5000 ms.
            return scale == 0 ? -1 : duration * 1000 / scale;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Nothing plays, so there is no position to move. */
    public void seekTo(long position) {
    }

    /** Stops: the end still to come is not reported. */
    public void release() {
        MAIN.removeCallbacksAndMessages(this);
    }

    /** There is no window fullscreen player: nothing is opened. */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
    }

    /** There is no window fullscreen player to open or close on a turn of the screen. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
    }
}
