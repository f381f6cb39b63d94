/*
 * Shows which test exercise comes next, with a small preview video and an optional rest countdown,
 * then plays a 3-2-1 countdown before the exercise starts. onAfterViews fills the title and video
 * from nextExerciseGroup. When gapExerciseGroup is set, it starts a CountDownTimer of gap seconds
 * that updates the progress text and ring; otherwise it hides the progress views and posts
 * TrainingRouteStartEvent at once. When a TrainingReadyGoEvent reaches onEventMainThread, it waits
 * 1.5 s, posts TrainingStartPrepareVideoEvent and starts the recursive showTime animation. At
 * zero, showTime posts TrainingStartVideoEvent, shows the close button again and removes the
 * fragment.
 */
package com.quadavan.hiyd.training.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.event.TrainingReadyGoEvent;
import com.quadavan.hiyd.training.event.TrainingRestOverEvent;
import com.quadavan.hiyd.training.event.TrainingRouteStartEvent;
import com.quadavan.hiyd.training.event.TrainingStartPrepareVideoEvent;
import com.quadavan.hiyd.training.event.TrainingStartVideoEvent;
import com.quadavan.library.BaseFragment;

import de.greenrobot.event.EventBus;

public class PFStartPreviewFragment extends BaseFragment {

    TextView trainingName;
    TextView label;
    TextureVideoView trainingVideoSmall;
    CircularProgressBar trainingProgressBar;
    TextView trainingProgress;
    View trainingRestOver;

    /**
     * Supplies the title and the preview video; testIndex is zero-based and is shown plus one.
     */
    ExerciseGroup nextExerciseGroup;
    int testIndex;
    /**
     * When non-null, a rest of gap seconds is counted down before the exercise.
     */
    ExerciseGroup gapExerciseGroup;

    private boolean startExercise;

    protected boolean readygo;

    /**
     * Kept so that onDestroyView can cancel the rest countdown.
     */
    private CountDownTimer timer;

    public static Fragment newInstance() {
        // Returns the PFStartPreviewFragment_ subclass with an empty argument bundle.
        Fragment fragment = new PFStartPreviewFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    void onAfterViews() {
        // Hides the activity's close button; showTime shows it again once the countdown reaches
        // zero.
        setCloseBtn(true);
        if (nextExerciseGroup != null) {
            Exercise mNextExercise = nextExerciseGroup.getExercise();
            try {
                SpannableString span;
                     // For example, testIndex 0 is shown as item 1; the try block catches failures
                     // such as a null exercise, so the title is simply left unset.
                     span = new SpannableString(String.format("第%d项： %s %s", testIndex + 1, nextExerciseGroup.name, mNextExercise.name));
                if(label != null) {
                    label.setText("");
                }
                trainingName.setText(span);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A missing exercise or video file ends in the catch, and no video path is set.
                trainingVideoSmall.setVideoPath(mNextExercise.getVideoFile().getLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        trainingRestOver.setVisibility(View.INVISIBLE);

        if (gapExerciseGroup != null) {
            // The ring starts full and the text shows the whole gap in seconds.
            trainingProgressBar.setProgress(100);
            trainingProgress.setText(String.valueOf(gapExerciseGroup.gap));
            // For example, a gap of 10 gives a 10000 ms countdown that ticks every 1000 ms.
            timer = new CountDownTimer(gapExerciseGroup.gap * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (gapExerciseGroup == null)
                        return;
                    // Ticks with less than 4000 ms left change nothing.
                    if (millisUntilFinished < 4000)
                        return;
                    // Integer division truncates, so 8999 ms left is shown as 8.
                    trainingProgress.setText(String.valueOf(millisUntilFinished / 1000));
                    startCircleAnimator(millisUntilFinished / 1000f);
                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
        } else {
            trainingProgressBar.setProgress(0);
            trainingProgressBar.setVisibility(View.INVISIBLE);
            trainingProgress.setVisibility(View.INVISIBLE);
            trainingRestOver.setVisibility(View.INVISIBLE);
            // With no rest period, the route start is signalled straight away.
            EventBus.getDefault().post(new TrainingRouteStartEvent());
        }
    }

    void startCircleAnimator(float value) {
        // Converts seconds left into a percentage of the gap; for example, 5 s left of a 10 s gap
        // gives 50. This divides by gapExerciseGroup.gap.
        float percent = value / gapExerciseGroup.gap * 100f;
        ObjectAnimator progressAnim = ObjectAnimator.ofFloat(trainingProgressBar, "progress",
                percent);
        // The one-second animation matches both the timer tick and the length of each countdown
        // number.
        progressAnim.setDuration(1000);
        progressAnim.start();
    }


    void setCloseBtn(boolean hide) {
        View btn = getActivity().findViewById(R.id.training_close);
        if (btn != null) {
            // Passing true makes the button INVISIBLE; the button is looked up in the activity,
            // and a layout without it is tolerated.
            btn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void closeFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        // commitAllowingStateLoss lets the removal go through even after the activity state has
        // been saved.
        transaction.commitAllowingStateLoss();
    }


    public void onEventMainThread(TrainingReadyGoEvent event) {
        // The handler is created here on the main thread, where onEventMainThread runs, so the
        // delayed countdown also runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showTime(3);
                EventBus.getDefault().post(new TrainingStartPrepareVideoEvent());
            }
        }, 1500);
    }

    private void showTime(final int time) {
        // Zero ends the countdown: the video start is signalled before the fragment removes
        // itself.
        if (time == 0) {
            EventBus.getDefault().post(new TrainingStartVideoEvent());
            setCloseBtn(false);
            closeFragment();
            return;
        }
        startCircleAnimator(time);
        trainingProgress.setText(String.valueOf(time));
        // The timeline for each number: from 0 to 400 ms it fades in while shrinking from 3x to
        // 1x, it holds until 800 ms, then from 800 to 1000 ms it fades out while growing to 2x.
        AnimationSet animation = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(400);
        animation.addAnimation(alphaAnim);

        ScaleAnimation scaleAnim = new ScaleAnimation(3.0f, 1.0f, 3.0f,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(400);
        animation.addAnimation(scaleAnim);

        AlphaAnimation alphaAnim1 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim1.setDuration(200);
        alphaAnim1.setStartOffset(800);
        animation.addAnimation(alphaAnim1);

        ScaleAnimation scaleAnim1 = new ScaleAnimation(1.0f, 2.0f, 1.0f,
                2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim1.setDuration(200);
        scaleAnim1.setStartOffset(800);
        animation.addAnimation(scaleAnim1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each animation end shows the next number, so showTime(3) steps through 3, 2 and
                // 1, then 0, over about three seconds.
                showTime(time - 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        trainingProgress.startAnimation(animation);
    }

    @Override
    public void onDestroyView() {
        // The video is stopped and the timer cancelled before the base teardown, so later ticks do
        // not touch views that are gone.
        trainingVideoSmall.stopPlayback();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    void trainingRestOver(View view) {
        // Hides the clicked rest-over view, schedules the fragment's removal and then posts
        // TrainingRestOverEvent.
        view.setVisibility(View.INVISIBLE);
        closeFragment();
        EventBus.getDefault().post(new TrainingRestOverEvent());
    }
}
