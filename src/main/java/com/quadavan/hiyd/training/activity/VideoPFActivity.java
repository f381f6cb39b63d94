/*
 * Runs a sequence of timed fitness tests full screen: each video test is fetched to local storage
 * if needed, introduced by a preview overlay and voice cues, played against a per-second
 * countdown, then followed by a rest overlay. tryStartTest advances currentIndex and picks the
 * path: a FileInfo test goes through startPFTest, checkDownload and the preview, and a List test
 * opens an image-test dialog. Past the last test, a closing cue plays before the results preview
 * opens and the activity finishes. EventBus events from the overlays drive the video: one loads it
 * paused, another starts it with the countdown. countSecond, handler and runnable form shared
 * timer state that myPause and myResume stop and restart, while PFMedia plays all voice and
 * background audio.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTest;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.event.TrainingReadyGoEvent;
import com.quadavan.hiyd.training.event.TrainingStartPrepareVideoEvent;
import com.quadavan.hiyd.training.event.TrainingStartVideoEvent;
import com.quadavan.hiyd.training.fragment.PFMediaMusicFragment;
import com.quadavan.hiyd.training.fragment.PFMediaMusicFragment_;
import com.quadavan.hiyd.training.fragment.PFOnFinishRestFragment_;
import com.quadavan.hiyd.training.fragment.PFStartPreviewFragment;
import com.quadavan.hiyd.training.fragment.TrainingBaseFragment;
import com.quadavan.hiyd.training.framework.presenter.PFTestPresenter;
import com.quadavan.hiyd.training.framework.view.IPFFinishView;
import com.quadavan.hiyd.training.player.PFMedia;
import com.quadavan.hiyd.training.support.widget.PFImgTestDialog;
import com.quadavan.hiyd.training.view.PFVideoProgressView;
import com.quadavan.library.net.body.ProgressResponseBody;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

@EActivity
public class VideoPFActivity extends AppCompatActivity implements IPFFinishView, TrainingBaseFragment.FragmentListener {
    /**
     * Handed to the presenter to build the tests; startPFTest also sends the entry at currentIndex
     * to the preview as the next group.
     */
    @Extra
    ArrayList<ExerciseGroup> groups;
    /**
     * pic and cid are only passed on to showTestPreview after the last test.
     */
    @Extra
    String pic;
    @Extra
    long cid;
    //左边的播放控制按钮
    @ViewById(R.id.pause)
    AppCompatCheckBox pauseBtn;
    //下面进度条记录
    @ViewById(R.id.bottom_progress_bar)
    PFVideoProgressView bottomProgressBar;

    @ViewById(R.id.training_progress)
    TextView training_progress;
    @ViewById(R.id.training_progress_total)
    TextView training_progress_total;
    @ViewById(R.id.training_name)
    TextView training_name;

    @ViewById(R.id.training_progress_bar)
    CircularProgressBar training_progress_bar;
    @ViewById(R.id.training_progress_time)
    TextView training_progress_time;

    @ViewById(R.id.training_close)
    View trainingClose;
    @ViewById(R.id.training_name_layout)
    View training_name_layout;
    @ViewById(R.id.total_time)
    TextView total_time;
    //动作video
    @ViewById(R.id.training_video)
    TextureVideoView trainingVideo;
    @ViewById(R.id.rl_training_op)
    RelativeLayout trainingOp;
    @ViewById(R.id.progress)
    TextView progress;
    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    long mSeekTo;
    //将全部过程分为一个倒计时
    int revertSecond = 120;
    /**
     * Delay in milliseconds between countdown ticks; revertSecond ticks make one test, so 120
     * ticks of 1000 ms last two minutes, or about 12 s at the 100 ms debug speed.
     */
    int secondInterval = 1000;
    /**
     * Created lazily by countTimeTask and reused for every test; runnable is the tick, so removing
     * its callbacks stops the countdown.
     */
    Handler handler = null;
    Runnable runnable = null;
    /**
     * Seconds elapsed in the current test: reset to 0 by startVideo, raised by each tick, set to
     * -1 when a test ends. myPause and myResume act on the video only while it is above 0, so
     * preview and rest phases are left alone.
     */
    int countSecond = 0;

    /**
     * Interface callbacks with no work to do in this activity.
     */
    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void renderToRecycleView(List<ViewItemData> data) {

    }

    public static void launchActivity(Context context, ArrayList<ExerciseGroup> groups, String pic, long cid) {
        VideoPFActivity_.intent(context).groups(groups).pic(pic).cid(cid).start();
    }

    /**
     * Index of the current test; starting at -1 lets the first tryStartTest move it to 0.
     */
    int currentIndex = -1;

    /**
     * Also reached from onBackPressed with a null view, which is never read.
     */
    @Click(R.id.training_close)
    void trainingClose(View view) {
        // An open music panel is closed and the exit dialog skipped; the dialog is shown only when
        // the fragment manager holds at least one fragment, so with none the press does nothing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment f : fragments) {
                if (f != null && f.isAdded() && f instanceof PFMediaMusicFragment) {
                    ((PFMediaMusicFragment) f).closeFragment();
                    return;
                }
            }

            // Playback and the countdown are paused before the dialog so time does not run while
            // the user decides; Continue resumes them.
            myPause();
            final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.DialogTransparent)
                    .setView(R.layout.training_layout_pf_video_exit).setCancelable(false).show();
            View view1 = alertDialog.findViewById(R.id.btn_exit);
            if (view1 != null) {
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
            View view2 = alertDialog.findViewById(R.id.btn_continue);
            if (view2 != null) {
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        myResume();
                    }
                });
            }
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            // The width is applied after show(), once the dialog window exists, fixing it at 240
            // dp converted to pixels.
            WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
            layoutParams.width = UIUtils.dip2px(240);
            alertDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * EventBus registration comes before anything that can lead to the prepare and start events,
     * and presenter and pfMedia must exist before tryStartTest, which reads tests and plays audio
     * through them.
     */
    @AfterViews
    void onAfterViews() {
        //测试相关代码
        doByTest();

        EventBus.getDefault().register(this);
        presenter = new PFTestPresenter(this, this);
        presenter.initTestData(groups);

        pFImgTestDialog = new PFImgTestDialog(this);

        // Checked means paused: the drawable switches to the continue icon and myPause runs;
        // unchecking shows the pause icon and resumes.
        pauseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton swithView, boolean isChecked) {
                swithView.setButtonDrawable(isChecked ? R.mipmap.training_continue : R.mipmap.training_pause_land);
                if (isChecked) {
                    myPause();
                } else {
                    myResume();
                }
            }
        });
        pfMedia = new PFMedia(this);
        presenter.initMusic(pfMedia);

        tryStartTest();
    }

    /**
     * Outside production builds, tapping the total time toggles the tick between 1000 and 100 ms,
     * running tests ten times faster.
     */
    void doByTest() {
        if (!HiApplication.APP_PRODUCTION) {
            total_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    secondInterval = secondInterval == 100 ? 1000 : 100;
                }
            });
        }
    }

    /**
     * Called for the first test and, as the IPFFinishView callback, to move on; each call advances
     * currentIndex by one. The total label is fixed at 5 whatever the test count.
     */
    @Override
    public void tryStartTest() {
        trainingClose.setVisibility(View.VISIBLE);
        currentIndex++;
        List<PFTest> tests = presenter.getPFTests();
        if (tests.size() > currentIndex) {
            PFTest pfTest = tests.get(currentIndex);
            // A FileInfo value is a video test and goes through download, preview and countdown.
            if (pfTest.value instanceof FileInfo) {
                training_progress.setText(String.valueOf(currentIndex + 1));
                training_progress_total.setText(String.valueOf(5));
                training_name.setText(String.format("%d.%s", currentIndex + 1, pfTest.name));
                startPFTest();
            } else if (pfTest.value instanceof List) {
                training_progress.setText(String.valueOf(currentIndex + 1));
                training_progress_total.setText(String.valueOf(5));
                training_name.setText(String.format("%d.%s", currentIndex + 1, pfTest.name));
                if (null != trainingVideo) {
                    trainingVideo.pause();
                }
                pFImgTestDialog.open(this, pfTest, pfMedia);
            }
        } else {
            // Here currentIndex equals the test count, so currentIndex - 1 is the last test, whose
            // segment is drawn at 100 percent.
            bottomProgressBar.setProgress(5, currentIndex - 1, 100);
            //最后一个结束
            pfMedia.playAudios(new Runnable() {
                @Override
                public void run() {
                    presenter.showTestPreview(presenter.getPFTests(), pic, cid);
                    finish();
                }
            }, new int[]{11});
        }
    }

    /**
     * Pauses training and shows the music panel in the overlay, reusing an existing "media"
     * fragment; onDetach resumes when it closes.
     */
    @Click({R.id.training_media})
    public void onClickTrainingMedia(View view) {
        myPause();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("media");
        if (fragment == null) {
            fragment = TrainingBaseFragment.newInstance(PFMediaMusicFragment_.class, view, 6);
        }
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of losing it on restore.
        fragmentTransaction.replace(R.id.training_overlay, fragment, "media");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Tapping the video area toggles the title and pause button; isShown also reports false when
     * an ancestor is hidden.
     */
    @Click(R.id.fl_training_op)
    void trainingOp() {
        if (training_name_layout.isShown()) {
            training_name_layout.setVisibility(View.INVISIBLE);
            pauseBtn.setVisibility(View.INVISIBLE);
        } else {
            training_name_layout.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles TrainingStartPrepareVideoEvent: resets the countdown and loads the current video,
     * downloading it first if absent. localPath is read when the callback runs, after
     * checkDownload has set it.
     */
    void startVideo() {
        countSecond = 0;
        checkDownload(new Runnable() {
            @Override
            public void run() {
                openVideo(localPath);
            }
        });
    }

    /**
     * Ends a test: stops the video and the tick, hides the close button during rest, and shows the
     * rest overlay.
     */
    void openRest() {
        if (null != trainingVideo) {
            trainingVideo.stopPlayback();
            if (null != handler) {
                handler.removeCallbacks(runnable);
            }
        }
        trainingClose.setVisibility(View.INVISIBLE);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fragment already under "rest_1" is reused with only its relaxGroups argument replaced;
        // a new one gets an empty Bundle and the activity and pfMedia as host.
        PFOnFinishRestFragment_ fragment = (PFOnFinishRestFragment_) fragmentManager.findFragmentByTag("rest_1");
        if (fragment == null) {
            fragment = new PFOnFinishRestFragment_();
            fragment.setArguments(new Bundle());
            fragment.setHost(this, pfMedia);
        }
        // The relax groups for the test just finished are chosen by currentIndex.
        Serializable data = relaxGroupss.get(currentIndex);
        fragment.getArguments().putSerializable("relaxGroups", data);
        fragmentTransaction.replace(R.id.training_overlay, fragment, "rest_1");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Maps the test index to its intro audio id; the table has four entries, so currentIndex must
     * be 0 to 3, for example index 2 yields 9.
     */
    int getItemAudioIdx() {
        //总共4套混合组合
        int[] idxs = new int[]{7, 6, 9, 8};
        return idxs[currentIndex];
    }

    /**
     * Formats seconds as mm:ss, e.g. 125 gives 2 minutes 5 seconds, "02:05"; minutes are not
     * capped at 59.
     */
    String convertTime(int time) {
        int m = time / 60;
        int sc = time % 60;
        return String.format("%02d:%02d", m, sc);
    }

    /**
     * Redraws every timer from countSecond. Percentages use integer division, so 30 of 120 seconds
     * is 25; the total time adds 120 s per earlier test, so test index 2 at 30 s shows 270 s,
     * "04:30".
     */
    void onTimeRun() {
        bottomProgressBar.setProgress(5, currentIndex, countSecond * 100 / revertSecond);
        training_progress_bar.setProgress(countSecond * 100 / revertSecond);
        training_progress_time.setText(convertTime(countSecond));
        total_time.setText(convertTime(countSecond + currentIndex * revertSecond));
    }

    /**
     * Starts or restarts the per-second tick: draws the current state, then posts the runnable at
     * once.
     */
    void countTimeTask() {
        onTimeRun();
        if (null == handler) {
            handler = new Handler();
            // Each tick plays a cue at 61, 31 and 11 and at 5 down to 1 seconds left, redraws,
            // then ends the test or schedules the next tick. From 0, countTimeTask bumps
            // countSecond to 1, so the first tick sees 119 left; the tick after the one with
            // countSecond 119 sees 0 and ends the test.
            runnable = new Runnable() {
                @Override
                public void run() {
                    //按剩余秒数播放语音提示
                    int lastSeconds = revertSecond - countSecond;
                    if (lastSeconds == 1) {
                        pfMedia.playAudios(new int[]{16});
                    } else if (lastSeconds == 2) {
                        pfMedia.playAudios(new int[]{15});
                    } else if (lastSeconds == 3) {
                        pfMedia.playAudios(new int[]{14});
                    } else if (lastSeconds == 4) {
                        pfMedia.playAudios(new int[]{13});
                    } else if (lastSeconds == 5) {
                        pfMedia.playAudios(new int[]{12});
                    } else if (lastSeconds == 11) {
                        pfMedia.playAudios(new int[]{3});
                    } else if (lastSeconds == 31) {
                        pfMedia.playAudios(new int[]{2});
                    } else if (lastSeconds == 61) {
                        pfMedia.playAudios(new int[]{1});
                    }
                    onTimeRun();
                    // At zero, countSecond becomes -1 so pause and resume leave the finished video
                    // alone, and the rest overlay opens; no further tick is posted.
                    if (lastSeconds <= 0) {
                        countSecond = -1;
                        pfMedia.playAudios(new int[]{17});
                        openRest();
                    } else {
                        // The next tick is scheduled before countSecond increments, so that tick
                        // and any resume see the advanced value.
                        handler.postDelayed(this, secondInterval);
                        countSecond++;
                    }
                }
            };
        }
        // A fresh test moves countSecond from 0 to 1 before the first tick; on a resume the stored
        // count is used as is. Both paths post the runnable immediately.
        if (countSecond == 0) {
            countSecond++;
            handler.post(runnable);
        } else {
            handler.post(runnable);
        }
    }

    /**
     * The request runs through execute() on a worker thread. The callback runs on the UI thread
     * only after the whole body has been written and the sink closed. On an error status or an
     * IOException the callback never runs, the partial file is deleted and the progress views are
     * hidden.
     */
    void downloadVideo(final String url, final Runnable runnable) {
        Logger.d("downwload video: %s", url);
        // The listener is called as ProgressResponseBody reads the body, on the download thread,
        // so updateDownloadProgress forwards to the UI thread.
        final ProgressResponseBody.ProgressListener progressListener = new ProgressResponseBody.ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                updateDownloadProgress(bytesRead, contentLength, done);
            }
        };

        // A client built per download with a 10 s connect and 5 minute read timeout; the network
        // interceptor swaps the response body for one that reports progress.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(300000, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();

        //创建请求
        final Request request = new Request.Builder().url(url).build();
        // The target file is captured now, so a later checkDownload that reassigns localFile does
        // not redirect this write.
        final File file = localFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    // An error status is closed and turned into an IOException so it takes the
                    // same cleanup path as a network failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    BufferedSource bufferedSource = response.body().source();
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                    // writeAll pulls the entire body through the progress-reporting source, so the
                    // percentage climbs as the file is written.
                    bufferedSink.writeAll(bufferedSource);
                    bufferedSink.close();
                    if(null != runnable){
                        runOnUiThread(runnable);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Makes sure the current test's video is on disk, then runs the callback: at once if the file
     * exists, or on the UI thread after a download. For a null callback, an index out of range or
     * a non-video test nothing happens, callback included. It also sets localFile and localPath,
     * which the callbacks read.
     */
    void checkDownload(final Runnable runnable) {
        if(null == runnable){
            return;
        }
        List<PFTest> tasks = presenter.getPFTests();
        if (currentIndex < 0 || tasks.size() <= currentIndex) {
            return;
        }
        PFTest pfTest = tasks.get(currentIndex);
        if (!(pfTest.value instanceof FileInfo)) {
            return;
        }
        localFile = new File(((FileInfo) pfTest.value).getLocalPath());
        localPath = localFile.getAbsolutePath();
        // Progress views are shown only for a download; openVideo or the download failure path
        // hides them again.
        if (!localFile.exists()) {
            progress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            String url = ((FileInfo) pfTest.value).url;
            downloadVideo(url, new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }else{
            runnable.run();
        }
    }


    /**
     * Called on the download thread; converts bytes to a whole percent, e.g. 512000 of 2048000
     * bytes gives 25, and posts the label update to the UI thread.
     */
    void updateDownloadProgress(long bytesRead, long contentLength, boolean done) {
        final long p = bytesRead * 100L/ contentLength;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setText(String.valueOf(p) + "%");
            }
        });
    }

    /**
     * Loads the video without playing it: the prepared listener pauses it, and playback waits for
     * TrainingStartVideoEvent. A failure to set the path is only logged.
     */
    void openVideo(String path) {
        progress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        trainingVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                trainingVideo.pause();
            }
        });
        try {
            trainingVideo.setVideoPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the video is local, queues the intro cues and shows the start preview overlay.
     */
    void startPFTest() {
        checkDownload(new Runnable() {
            @Override
            public void run() {
                // Cues are the test's intro audio then 0; the first test gets 19 in front.
                int[] ids = {getItemAudioIdx(), 0};
                if (currentIndex == 0) {
                    ids = new int[]{19, getItemAudioIdx(), 0};
                }
                if(pfMedia == null){
                    return;
                }
                // After the cues, the ready-go cue plays and TrainingReadyGoEvent is posted for
                // the overlays.
                pfMedia.playAudios(new Runnable() {
                    @Override
                    public void run() {
                        playReadyGo();
                        EventBus.getDefault().post(new TrainingReadyGoEvent());
                    }
                }, ids);
                final FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = fragmentManager.findFragmentByTag("rest");
                if (null == fragment) {
                    fragment = PFStartPreviewFragment.newInstance();
                }
                ExerciseGroup gapExerciseGroup = new ExerciseGroup();
                // The gap group carries 12 for the first test and 11 after; groups at currentIndex
                // is sent as the next group, so groups must line up with the test list by index.
                gapExerciseGroup.gap = currentIndex == 0 ? 12 : 11;
                fragment.getArguments().putSerializable("gapExerciseGroup", gapExerciseGroup);
                fragment.getArguments().putSerializable("nextExerciseGroup", groups.get(currentIndex));
                fragment.getArguments().putSerializable("testIndex", currentIndex);
                fragmentTransaction.replace(R.id.training_overlay, fragment, "rest");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so the video and
     * views can be touched directly.
     */
    public void onEventMainThread(TrainingStartPrepareVideoEvent event) {
        startVideo();
    }

    /**
     * Starts the loaded video and the countdown together.
     */
    public void onEventMainThread(TrainingStartVideoEvent event) {
        trainingVideo.start();
        countTimeTask();
    }

    /**
     * Posts cue 18 to the UI thread whatever thread calls it.
     */
    public void playReadyGo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pfMedia.playAudios(new int[]{18});
            }
        });
    }

    /**
     * Restarts video and countdown only mid-test (countSecond above 0) on a video test; audio
     * resumes in every case.
     */
    void myResume() {
        if (null != trainingVideo && countSecond > 0) {
            List<PFTest> tasks = presenter.getPFTests();
            if (tasks.size() > currentIndex) {
                PFTest pfTest = tasks.get(currentIndex);
                if (pfTest.value instanceof FileInfo) {
                    trainingVideo.start();
                    countTimeTask();
                }
            }
        }
        if (pfMedia != null) {
            pfMedia.onResume();
        }
    }

    /**
     * Pauses the video, records its position in mSeekTo and stops the tick, only while a test is
     * counting; audio is always paused.
     */
    void myPause() {
        if (null != trainingVideo && countSecond > 0) {
            trainingVideo.pause();
            mSeekTo = trainingVideo.getCurrentPosition();
            if (null != handler) {
                handler.removeCallbacks(runnable);
            }
        }
        if (pfMedia != null) {
            pfMedia.onPause();
        }
    }

    /**
     * Created in onAfterViews and set to null in onDestroy; myPause and myResume check it for
     * null.
     */
    PFMedia pfMedia;

    /**
     * IS_TRAINING marks training active app-wide until onDestroy. A checked pause button means the
     * user paused, so returning does not restart playback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HiApplication.IS_TRAINING = true;
        if (null == pauseBtn || !pauseBtn.isChecked()) {
            myResume();
        }
    }

    /**
     * Always pauses, so video and countdown stop while in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        myPause();
    }

    /**
     * The screen is kept on only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }


    /**
     * Back takes the close button's path: close the music panel, or ask to exit.
     */
    @Override
    public void onBackPressed() {
        trainingClose(null);
    }

    /**
     * Stops playback, cancels the tick and drops handler and runnable, releases audio and the
     * image-test dialog, and unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.IS_TRAINING = false;
        if (null != trainingVideo) {
            trainingVideo.stopPlayback();
        }
        if (null != handler) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
        pfMedia.onDestroy();
        pfMedia = null;
        pFImgTestDialog.onDestroy();
        pFImgTestDialog = null;

        EventBus.getDefault().unregister(this);
    }

    PFImgTestDialog pFImgTestDialog;

    /**
     * Builds the test list from groups and supplies getPFTests for every index check.
     */
    PFTestPresenter presenter;
    /**
     * Set by checkDownload for the current test; localPath is its absolute path, read by
     * startVideo's callback.
     */
    File localFile;
    String localPath;

    /**
     * Rest overlay data, indexed by test in openRest.
     */
    ArrayList<ArrayList<ExerciseGroup>> relaxGroupss;

    /**
     * Stores a result under the current test index.
     */
    @Override
    public void saveTestRecord(String data) {
        presenter.saveTestRecord(currentIndex, data);
    }

    /**
     * When the music panel's view exists, its volume controls are set from pfMedia's background
     * player and volume.
     */
    @Override
    public void onViewCreated(View mainView) {
        PFMediaMusicFragment mediaFragment = (PFMediaMusicFragment) getSupportFragmentManager().findFragmentByTag("media");
        if (null != mediaFragment) {
            mediaFragment.initVolumn(pfMedia.getBackgroundMedia(), 0, pfMedia.getVolume());
        }
    }

    /**
     * The music panel's detach resumes training, undoing the pause taken when it opened.
     */
    @Override
    public void onDetach(String tag) {
        if (PFMediaMusicFragment_.class.getSimpleName().equals(tag)) {
            myResume();
        }
    }

}
