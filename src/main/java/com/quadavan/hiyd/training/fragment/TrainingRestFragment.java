/*
 * Runs the rest period between exercises: it previews the next exercise, counts down the rest
 * seconds on a circular bar, and posts a route-start event at most once. onAfterViews starts a
 * CountDownTimer from gapExerciseGroup.gap, or calls startNext at once when there is no positive
 * gap. The startExercise and readygo flags stop tick updates after the rest finishes or is
 * skipped, or once the ready-go countdown begins. onPause and onResume cancel the timer and
 * restart it from the remaining mGap. The ready-go handler plays an animated 3-2-1 countdown on
 * the progress label.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.event.TrainingReadyGoEvent;
import com.quadavan.hiyd.training.event.TrainingRestOverEvent;
import com.quadavan.hiyd.training.event.TrainingRouteStartEvent;

import de.greenrobot.event.EventBus;

public class TrainingRestFragment extends TrainingBaseFragment {

    TextView trainingName;
    TextView trainingProgress;
    CircularProgressBar trainingProgressBar;
    TextureVideoView trainingVideoSmall;
    View trainingRestOver;

    /**
     * gapExerciseGroup's gap gives the rest length in seconds. nextExerciseGroup supplies the
     * exercise previewed during the rest.
     */
    ExerciseGroup gapExerciseGroup;
    ExerciseGroup nextExerciseGroup;

    protected CountDownTimer timer;
    /**
     * Set when the rest finishes or is skipped. It stops tick updates and keeps onResume from
     * restarting the timer.
     */
    boolean startExercise;
    boolean readygo;
    boolean started;
    /**
     * mGap and mTotalGap hold the remaining and total rest in milliseconds. mGap drops by 1000 per
     * tick, so a restart after a pause resumes from what is left.
     */
    long mGap;
    long mTotalGap;

    void onAfterViews() {
        if (nextExerciseGroup != null) {
            Exercise exercise = nextExerciseGroup.getExercise();
            try {
                trainingName.setText(exercise.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                trainingVideoSmall.playExercise(exercise);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (gapExerciseGroup != null && gapExerciseGroup.gap > 0) {
            trainingRestOver.setVisibility(View.VISIBLE);
            trainingProgressBar.setProgress(100);
            trainingProgress.setText(String.valueOf(gapExerciseGroup.gap));
            // Converts seconds to milliseconds: a gap of 10 gives mGap and mTotalGap of 10000,
            // with the bar starting full at 100.
            mGap = gapExerciseGroup.gap * 1000;
            mTotalGap = mGap;
            startCountDown();
        }else {
            startNext();
        }
    }

    void startCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        // With one second or less left, no timer is started and the next exercise begins directly.
        // For example, resuming with mGap 1000 goes straight on.
        if (mGap <= 1000) {
            startNext();
            return;
        }
        timer = new CountDownTimer(mGap, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Decremented before the guards, so the remaining time stays current even while
                // the display is frozen.
                mGap -= 1000;
                if (gapExerciseGroup == null) {
                    return;
                }
                if (startExercise) {
                    return;
                }
                if (readygo) {
                    return;
                }

                if (trainingProgressBar.getVisibility() != View.VISIBLE) {
                    return;
                }

                // Whole seconds, truncated: 6500 ms shows 6.
                long t = millisUntilFinished / 1000;

                // Share of the full rest still left, as a percentage: 7000 of 10000 gives 70.
                float percentage = ((float) millisUntilFinished / mTotalGap) * 100;
                trainingProgressBar.setProgressWithAnimation(percentage);

                trainingProgress.setText(String.valueOf(t));
            }

            @Override
            public void onFinish() {
                trainingProgress.setText(String.valueOf(0));
                trainingProgressBar.setProgressWithAnimation(0);
                startExercise = true;
                // startExercise is set before startNext, so a later onResume will not restart the
                // countdown.
                startNext();
            }
        };
        timer.start();
    }

    void startNext(){
        // The started flag makes the start event post at most once per instance, whichever path
        // reaches here first.
        if(started){
            return;
        }
        started = true;
        EventBus.getDefault().post(new TrainingRouteStartEvent());
    }

    /**
     * Reacts to the start event, including the one this fragment posts: it stops the timer and
     * hides the rest controls and countdown.
     */
    public void onEventMainThread(TrainingRouteStartEvent event) {
        if (timer != null) {
            timer.cancel();
        }
        trainingRestOver.setVisibility(View.INVISIBLE);
        trainingProgressBar.setVisibility(View.INVISIBLE);
        trainingProgress.setVisibility(View.INVISIBLE);
        trainingProgressBar.setProgressWithAnimation(0);
    }

    public void onEventMainThread(TrainingReadyGoEvent event) {
        // readygo freezes tick updates, so the timer cannot overwrite the 3-2-1 countdown shown on
        // the same label.
        readygo = true;
        trainingProgressBar.setProgress(0);
        trainingProgressBar.setVisibility(View.VISIBLE);
        trainingProgress.setVisibility(View.VISIBLE);
        trainingProgress.setText(String.valueOf(3));
        showTime(3);
    }

    protected void onTimeOver() {
        trainingProgress.setText(String.valueOf(0));
        trainingProgress.setVisibility(View.INVISIBLE);
    }

    protected void showTime(final int time) {
        // End of the recursion: after 3, 2 and 1, the label shows 0 and is hidden.
        if (time == 0) {
            onTimeOver();
            return;
        }
        trainingProgress.setText(String.valueOf(time));

        // Each step lasts about one second. The number fades in while shrinking from 3x to 1x over
        // 400 ms, holds, then from 800 ms fades out while growing to 2x over 200 ms. The end of
        // the animation calls showTime with the next lower number.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1);
        alphaAnimation.setDuration(400);
        animationSet.addAnimation(alphaAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(3, 1, 3, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        animationSet.addAnimation(scaleAnimation);


        AlphaAnimation afterAnimation = new AlphaAnimation(1, 0.0f);
        afterAnimation.setDuration(200);
        afterAnimation.setStartOffset(800);
        animationSet.addAnimation(afterAnimation);

        ScaleAnimation afterScaleAnimation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        afterScaleAnimation.setDuration(200);
        afterScaleAnimation.setStartOffset(800);
        animationSet.addAnimation(afterScaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showTime(time - 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        trainingProgress.startAnimation(animationSet);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only when a countdown was under way and the rest was neither finished nor
        // skipped. Under way means mTotalGap is set and mGap has moved off it. The new timer runs
        // for the remaining mGap.
        if (mTotalGap > 0 && mTotalGap != mGap && !startExercise) {
            startCountDown();
        }

        if (trainingVideoSmall != null) {
            trainingVideoSmall.start();
        }
    }

    @Override
    public void onPause() {
        if (trainingVideoSmall != null) {
            trainingVideoSmall.pause();
        }
        // Cancelling stops ticks while paused, and mGap keeps the remaining time for onResume.
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (trainingVideoSmall != null) {
            trainingVideoSmall.stopPlayback();
        }
        super.onDestroyView();
        // With the groups cleared, any late onTick returns early at its null check.
        gapExerciseGroup = null;
        nextExerciseGroup = null;
    }

    /**
     * Skip action: cancels the countdown, hides the button and counter, marks the rest finished,
     * and posts a rest-over event. It does not call startNext, so started stays false.
     */
    void trainingRestOver(View v){
        if (timer != null) {
            timer.cancel();
        }
        v.setVisibility(View.INVISIBLE);
        trainingProgress.setText(String.valueOf(3));
        trainingProgressBar.setProgressWithAnimation(0);
        startExercise = true;

        trainingProgressBar.setVisibility(View.INVISIBLE);
        trainingProgress.setVisibility(View.INVISIBLE);

        EventBus.getDefault().post(new TrainingRestOverEvent());
    }
}
