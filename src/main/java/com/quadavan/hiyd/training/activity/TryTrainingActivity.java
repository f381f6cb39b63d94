/*
 * Runs the playback screen for a try-out training session, made up of a video view, download
 * progress, time labels, a seek bar and a control board. Once the view fields are bound,
 * onAfterViews wires the seek bar, builds a TryTrainingPresenter over the injected
 * TryTrainingDetail and starts it. The presenter then calls back through the ITryTrainingView
 * methods with titles, times, progress phases and the video path. Board clicks arrive through
 * IBoardClickListener and go either to the presenter or to myPause/myResume, which pause and
 * resume the video and the presenter's timers together. Closing asks for confirmation unless a
 * music overlay fragment is showing, in which case that fragment is closed instead.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.TryTrainingDetail;
import com.quadavan.hiyd.training.event.TrainingChooseLevelEvent;
import com.quadavan.hiyd.training.event.TrainingStartPrepareVideoEvent;
import com.quadavan.hiyd.training.event.TrainingStartVideoEvent;
import com.quadavan.hiyd.training.fragment.PFMediaMusicFragment;
import com.quadavan.hiyd.training.fragment.PFMediaMusicFragment_;
import com.quadavan.hiyd.training.fragment.TrainingBaseFragment;
import com.quadavan.hiyd.training.framework.presenter.TryTrainingPresenter;
import com.quadavan.hiyd.training.framework.view.ITryTrainingView;
import com.quadavan.hiyd.training.player.tryPlay.IBoardClickListener;
import com.quadavan.hiyd.training.view.TryPlayBoardView;
import com.quadavan.hiyd.training.view.TryPlayBoardView_;
import com.quadavan.hiyd.training.view.TryTrainingVideoProgressView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TryTrainingActivity extends BaseActivity implements ITryTrainingView, IBoardClickListener, TrainingBaseFragment.FragmentListener {

    /**
     * Filled from the launch intent's extras before onCreate runs, then handed to the presenter in
     * onAfterViews.
     */
    TryTrainingDetail tryTrainingDetail;
    /**
     * get intent pic
     */
    String pic;
    long cid;

    TextureVideoView trainingVideo;
    ProgressBar progressBar;
    RelativeLayout trainingOp;
    TryTrainingVideoProgressView bottomProgressBar;
    TextView progress;
    TextView training_progress;
    TextView training_progress_total;
    TextView training_progress_time;
    TextView total_time;
    CircularProgressBar training_progress_bar;
    TextView trainingProgressReady;
    SeekBar seekBar;

    TryPlayBoardView tryPlayBoardView;
    TryTrainingPresenter presenter;

    /**
     * Playback position in milliseconds, recorded on each myPause. TryTrainingActivity_ writes it
     * to the instance state and reads it back.
     */
    long mSeekTo;

    /**
     * Runs after every view field is bound. The seek bar listener reads the presenter field only
     * when it fires, so it can be installed before the presenter exists. initData must come before
     * tryStart.
     */
    void onAfterViews() {
        tryPlayBoardView = (TryPlayBoardView_) findViewById(R.id.tryPlayBoardView);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags go to the presenter. setSeekBarProgressByTime moves the bar from
                // code, and forwarding that would feed the presenter's own value back to it.
                if (fromUser) {
                    presenter.dragProgressBar(seekBar.getProgress(), seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The presenter's counting timer stays stopped while the thumb is held and
                // restarts on release, so a drag is one stop/start pair.
                presenter.stopCountTimeTask();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.startCountTimeTask();
            }
        });
        presenter = new TryTrainingPresenter(this, this);
        presenter.initData(tryTrainingDetail);
        presenter.tryStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        myPause();
    }

    /**
     * Does nothing until the video view is bound. The video restarts first, then the presenter
     * resumes.
     */
    void myResume() {
        if (trainingVideo != null) {
            trainingVideo.start();
            presenter.onResume();
        }
    }

    void myPause() {
        if (trainingVideo != null) {
            trainingVideo.pause();
            // The position is read after pausing, so it is the frame the video stopped on.
            mSeekTo = trainingVideo.getCurrentPosition();
            presenter.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//取消屏幕常亮
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // The back key takes the same path as the close button, so it closes an open music overlay
        // first and shows the exit dialog otherwise.
        trainingClose(null);
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the presenter is released and dropped, and the activity
        // leaves EventBus last.
        super.onDestroy();
        if (trainingVideo != null) {
            trainingVideo.stopPlayback();
        }
        presenter.onDestroy();
        presenter = null;
        EventBus.getDefault().unregister(this);
    }

    void trainingClose(View view) {
        // Any added PFMediaMusicFragment takes the close action: it is closed and the method
        // returns without showing the exit dialog.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && fragment instanceof PFMediaMusicFragment) {
                    ((PFMediaMusicFragment) fragment).closeFragment();
                    return;
                }
            }
        }
        // Video and timers stop while the dialog is open. "Exit" finishes the activity, and
        // "continue" dismisses the dialog and resumes.
        myPause();
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTransparent).setView(R.layout.training_layout_pf_video_exit).setCancelable(false).show();
        // The buttons are looked up after show(), because an AlertDialog inflates its content view
        // only when it is shown.
        View btnExit = dialog.findViewById(R.id.btn_exit);
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        View btnConfirm = dialog.findViewById(R.id.btn_continue);
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    myResume();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The width is set on the shown dialog's window, fixed at 240 dp converted to pixels.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = UIUtils.dip2px(240);
        dialog.getWindow().setAttributes(params);
    }

    void trainingOp() {
        tryPlayBoardView.onClickBoardShow();
    }

    /**
     * Turns milliseconds into mm:ss. For example 125000 gives 125 s, which is "02:05". Minutes are
     * not capped, so 3725000 gives "62:05".
     */
    String convertTime(long time) {
        long second = time / 1000;
        return String.format("%02d:%02d", second / 60, second % 60);
    }

    /**
     * Shows a notice that cannot be cancelled, with one acknowledge button whose click only
     * dismisses it.
     */
    public void onEventMainThread(TrainingChooseLevelEvent event) {
        new AlertDialog.Builder(this).setCancelable(false).setMessage("正式的训练视频，可以播放你选择的动作进行训练~").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void onTimeRun(long timeRun, long duration) {
        // Both values are in milliseconds and are formatted with convertTime.
        training_progress_time.setText(convertTime(timeRun));
        total_time.setText(convertTime(duration));
    }


    @Override
    public void onInitPlayProgress(long[] values) {
        bottomProgressBar.setPhaseValues(values);
    }

    @Override
    public void onActionTime(int index, long currentTimer) {
        // Both numbers are shown raw, without time formatting.
        training_progress.setText(String.valueOf(index));
        training_progress_total.setText(String.valueOf(currentTimer));
    }

    @Override
    public void setTrainingTitle(String title, int viewIndex) {
        // viewIndex starts at zero and is shown starting at one. Index 0 with title "Squat" gives
        // "1. Squat".
        tryPlayBoardView.setTrainingName(String.format("%d. %s", viewIndex + 1, title));
    }

    @Override
    public void onPlayProgress(long playTime, long playDuration, long actionTime, long actionDuration) {
        // Progress is a percentage of playDuration. For example playTime 30000 over 120000 gives
        // 25.
        bottomProgressBar.setProgress(Math.round(playTime * 100f / playDuration));
        training_progress_bar.setProgress(Math.round(playTime * 100 / playDuration));
    }

    @Override
    public void setSeekBarProgressByTime(long dragTime, long duration) {
        // The seek bar's range is the duration in milliseconds cast to int, so its progress and
        // max reach dragProgressBar in milliseconds.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) dragTime);
    }

    @Override
    public void showByPrevNextBtn() {
        // Prev is hidden on the first video and next on the last. INVISIBLE keeps their layout
        // space.
        tryPlayBoardView.setPrevVisibility(presenter.isFirstVideo() ? View.INVISIBLE : View.VISIBLE);
        tryPlayBoardView.setNextVisibility(presenter.isLastVideo() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void showLevelAnimationTips() {
        tryPlayBoardView.showLevelAnimation();
    }

    @Override
    public void endTraining() {
        myPause();
        finish();
    }

    @Override
    public void updateDownloadProgress(final int percent) {
        // The text follows every update. At 100 or more, both the text and the spinner are hidden.
        progress.setText(String.valueOf(percent) + "%");
        if (percent >= 100) {
            progress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void startVideo(String videoPath) {
        // The indicators are hidden whatever the last percent was. If setVideoPath throws, the
        // trace is printed and the video stays unset.
        progress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        try {

            trainingVideo.setVideoPath(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readyGo() {
        // The countdown starts one second later on a Handler tied to the calling thread.
        // TryTrainingActivity_ routes readyGo to the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playReadyGo(3);
            }
        }, 1000);
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> dataInfos) {

    }

    /**
     * Recursive countdown. Each call shows a number and plays a one-second animation, and its end
     * calls again with times - 1. Starting from 3 it shows 3, 2, 1 and then hides the view at 0.
     */
    void playReadyGo(final int times) {
        if (times == 0) {
            trainingProgressReady.setVisibility(View.GONE);
            return;
        }
        if (!trainingProgressReady.isShown()) {
            trainingProgressReady.setVisibility(View.VISIBLE);
        }
        trainingProgressReady.setText(String.valueOf(times));
        // The text zooms in from 3x while fading in over 400 ms, holds, then from 800 ms to 1000
        // ms fades out while growing to 2x. The shared interpolator (true) applies to all four
        // parts.
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        as.addAnimation(alphaAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        as.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimationOut = new AlphaAnimation(1, 0);
        alphaAnimationOut.setDuration(200);
        alphaAnimationOut.setStartOffset(800);
        as.addAnimation(alphaAnimationOut);
        ScaleAnimation scaleAnimationOut = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationOut.setDuration(200);
        scaleAnimationOut.setStartOffset(800);
        as.addAnimation(scaleAnimationOut);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining on animation end keeps the digits in order with no overlap.
                playReadyGo(times - 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        trainingProgressReady.startAnimation(as);
    }

    public void onEventMainThread(TrainingStartVideoEvent event) {
        // TrainingStartVideoEvent starts playback of the already-set video.
        trainingVideo.start();
    }

    public void onEventMainThread(TrainingStartPrepareVideoEvent event) {

    }

    @Override
    public void onViewCreated(View view) {
        // When the music fragment's view exists, it gets the presenter's background media and
        // volume. The 0f is passed through as given.
        PFMediaMusicFragment fragment = (PFMediaMusicFragment) getSupportFragmentManager().findFragmentByTag("media");
        if (fragment != null)
            fragment.initVolumn(presenter.getAudioMedia().getBackgroundMedia(), 0f, presenter.getAudioMedia().getVolume());
    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onDetach(String tag) {
        // Only a detach tagged with PFMediaMusicFragment_'s simple class name resumes playback,
        // balancing the pause in onBoardMusic.
        if (PFMediaMusicFragment_.class.getSimpleName().equals(tag)) {
            myResume();
        }

    }

    @Override
    public void onBoardBack() {
        myPause();
        finish();
    }

    @Override
    public void onBoardMusic(View view) {
        // Toggles the board, pauses, then places the music fragment in training_overlay under the
        // tag "media". An existing instance is reused, or one is created with the clicked view and
        // 6. commitAllowingStateLoss lets this commit even after state has been saved.
        tryPlayBoardView.onClickBoardShow();
        myPause();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("media");
        transaction.replace(R.id.training_overlay, fragment != null ? fragment : TrainingBaseFragment.newInstance(PFMediaMusicFragment_.class, view, 6), "media");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBoardDifficuly() {
        // Toggles the board, then leaves the page change to the presenter. onBoardImportance below
        // works the same way.
        tryPlayBoardView.onClickBoardShow();
        presenter.toChangeExecrisePage();
    }

    @Override
    public void onBoardImportance() {
        tryPlayBoardView.onClickBoardShow();
        presenter.toImportantExecrisePage();
    }

    @Override
    public void onBoardPrev() {
        // Prev and next leave the board as it is and let the presenter switch videos.
        presenter.startPrev();
    }

    @Override
    public void onBoardNext() {
        presenter.startNext();
    }

    @Override
    public void onBoardPause(boolean isPause) {
        // true pauses and false resumes, both through the same paths as the lifecycle.
        if (isPause) {
            myPause();
        } else {
            myResume();
        }
    }
}
