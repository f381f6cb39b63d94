/*
 * Plays a video given by URL, first downloading it into a cache file named from the URL, and
 * closes itself when playback ends. onAfterViews checks the URL, works out the cache path and
 * either plays the cached file or starts downloadVideo. downloadVideo blocks while it streams the
 * response into that file; its progress reaches updateDownloadProgress, and then openVideo plays
 * the result. A Handler loop refreshes the playback bar, started in onResume and stopped in
 * onPause and onDestroy.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.body.ProgressResponseBody;
import com.quadavan.library.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class VideoDemoActivity extends AppCompatActivity {
    TextureVideoView trainingVideo;

    ProgressBar progressBar, progressBar2;

    TextView progress;

    View jump;

    String url;

    boolean canJump;

    File localFile;

    String localPath;

    /**
     * Only the url extra is set, so canJump keeps its default false and the skip view stays
     * invisible.
     */
    public static void launchActivity(Context c, String url) {
        VideoDemoActivity_.intent(c).extra("url", url).start();
    }

    void trainingClose(View v) {
        onBackPressed();
    }

    void jump(){
        onBackPressed();
    }

    // Refreshes the playback progress bar once a second.
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (trainingVideo != null && trainingVideo.isPlaying()) {
                long per = trainingVideo.getCurrentPosition();
                long max = trainingVideo.getDuration();
                if (max > 0) {
                    // Percent of the video played, e.g. position 30000 ms of 120000 ms gives 0.25
                    // × 100 = 25.
                    progressBar2.setProgress((int) ((per * 1.0F / max) * 100));
                }
            }
            // Reschedules itself whether or not the video is playing, so the loop keeps running
            // until removeMessages(0) cancels it.
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    void onAfterViews() {
        // Without a URL there is nothing to play or cache, so the screen closes before any view
        // setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // INVISIBLE rather than GONE keeps the view's space in the layout.
        jump.setVisibility(canJump ? View.VISIBLE : View.INVISIBLE);

        // nameUUIDFromBytes is deterministic, so the same URL always maps to the same file name
        // and a second visit finds the cached copy.
        UUID uuid = UUID.nameUUIDFromBytes(url.getBytes());
        File fileDir = FileUtils.getFileDir(BaseApplication.app, "resources");
        localFile = new File(fileDir, uuid.toString());
        localPath = localFile.getAbsolutePath();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes the video view to the full display in pixels.
        trainingVideo.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
        trainingVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the video closes the screen.
                finish();
            }
        });

        // Existence is the only check made; a failed download deletes its partial file.
        if (localFile.exists()) {
            openVideo(localPath);
        } else {
            progress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            downloadVideo(url);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void downloadVideo(String url) {
        Logger.d("downwload video: %s", url);
        // Forwards byte counts from the download body to updateDownloadProgress.
        ProgressResponseBody.ProgressListener progressListener = (bytesRead, contentLength, done) -> {
            updateDownloadProgress(bytesRead, contentLength, done);
        };

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // As a network interceptor it wraps each response body in
                        // ProgressResponseBody, handing it the progress listener.
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder().body(new ProgressResponseBody(response.body(), progressListener)).build();
                    }
                })
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            // execute() blocks the calling thread until the response headers arrive.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                // A non-2xx reply is turned into an IOException so it takes the same cleanup path
                // as a network failure.
                throw new IOException("HTTP " + response.code());
            }
            BufferedSource source = response.body().source();
            BufferedSink sink = Okio.buffer(Okio.sink(localFile));
            // Copies the whole body into the cache file; openVideo runs only after the sink is
            // closed.
            sink.writeAll(source);
            sink.close();
            openVideo(localPath);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partial file so the exists() check in onAfterViews does not later treat
            // it as a complete video.
            localFile.delete();
            // This method may run off the main thread, so the widget changes are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    void updateDownloadProgress(long bytesRead, long contentLength, boolean done) {
        // Integer percent, truncated, e.g. 512000 of 2048000 bytes gives 25%.
        progress.setText(String.valueOf(bytesRead * 100 / contentLength) + "%");
    }

    void openVideo(String path) {
        progress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        try {
            // Errors from setting the path are only printed; the progress widgets are already
            // hidden.
            trainingVideo.setVideoPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (trainingVideo != null) {
            trainingVideo.resume();
        }
        // Starts the one-second refresh loop; onPause cancels it.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (trainingVideo != null) {
            trainingVideo.pause();
        }
        handler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trainingVideo != null) {
            trainingVideo.stopPlayback();
        }
        handler.removeMessages(0);
    }

}
