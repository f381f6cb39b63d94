/*
 * Shows the state of a running workout over its video and sends the taps on its buttons to the
 * VideoActivity that hosts it. The view fields are filled in by a subclass after inflation;
 * initBottomProgress stores the list of exercise groups that setExerciseGroup later counts.
 * setExerciseGroup sets up a new exercise, onProgress moves the rings forward on each count, and
 * onTime updates the two clocks.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.VideoActivity;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

import java.util.ArrayList;

/**
 * Controls laid over the workout video in portrait: exercise name and number, the count ring, the
 * exercise and total times, the whole workout's progress bar and the buttons, whose taps go to the
 * hosting VideoActivity. A tap on the video shows or hides the buttons.
 */
public class TrainingVideoView extends RelativeLayout {

    /**
     * Filled in from the inflated layout after this view has been constructed; all of them are
     * null before that.
     */
    View trainingFunction;
    View trainingNameLayout;
    TextView trainingName;
    TextView trainingProgress;
    TextView trainingProgressTotal;
    TextView trainingProgressTime;
    TextView totalTime;
    CircularProgressBar trainingProgressBar;
    BottomProgressBar bottomProgressBar;
    ImageView trainingPause;
    View trainingPrevious;
    View trainingNext;
    View trainingLevel;
    View trainingDemo;

    /**
     * The whole workout, kept only to count its groups of type 1 for the "of total" label.
     */
    ArrayList<ExerciseGroup> exerciseGroups;
    int exerciseGroupIndex;
    int trainingTest;

    public TrainingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be a VideoActivity, or every tap handler below throws a ClassCastException.
     */
    VideoActivity host() {
        return (VideoActivity) getContext();
    }

    /**
     * Needs bottomProgressBar to be bound already, so it is called only after inflation.
     */
    public void initBottomProgress(ArrayList<ExerciseGroup> exerciseGroups, int exerciseGroupIndex) {
        this.exerciseGroups = exerciseGroups;
        this.exerciseGroupIndex = exerciseGroupIndex;
        bottomProgressBar.init(exerciseGroups, exerciseGroupIndex);
    }

    /**
     * Shows the group as the current exercise; progress is the count reached in it, the times are
     * in milliseconds.
     */
    public void setExerciseGroup(ExerciseGroup exerciseGroup, int exerciseGroupIndex, int size, int progress, long exerciseTime, long totalTime) {
        if (exerciseGroup == null) {
            return;
        }
        this.exerciseGroupIndex = exerciseGroupIndex;
        Exercise exercise = exerciseGroup.getExercise();
        if (exercise != null) {
            trainingName.setText(exercise.name);
        }
        // The total counts only groups whose type is 1; when none is found, or initBottomProgress
        // was never called, the size argument is shown instead.
        int total = 0;
        if (exerciseGroups != null) {
            for (ExerciseGroup eg : exerciseGroups) {
                if (eg.type == 1) total++;
            }
        }
        // Example: 5 groups with 3 of type 1 and actionIndex 2 show "3" of "3"; previous stays
        // visible, and next is hidden because 2 equals 3 - 1.
        trainingProgress.setText(String.valueOf(exerciseGroup.actionIndex + 1));
        trainingProgressTotal.setText(String.valueOf(total > 0 ? total : size));
        trainingPrevious.setVisibility(exerciseGroup.actionIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        trainingNext.setVisibility(exerciseGroup.actionIndex == total - 1 ? View.INVISIBLE : View.VISIBLE);
        // A pergroup of 0 or less is treated as 1 so that the division below never divides by
        // zero.
        int pergroup = exerciseGroup.pergroup > 0 ? exerciseGroup.pergroup : 1;
        // Example: progress 6 with pergroup 12 gives 6 * 100 / 12 = 50; progress above pergroup is
        // capped at 100.
        trainingProgressBar.setProgress(Math.min(100, progress * 100 / pergroup));
        bottomProgressBar.setProgress(progress, exerciseGroupIndex, pergroup, 0);
        // A negative exerciseTime means that no time is known yet, and the clocks keep their
        // current text.
        if (exerciseTime >= 0) {
            onTime(exerciseTime, totalTime);
        }
    }

    /** One count of the exercise done: currentStep of stepSize. */
    public void onProgress(int currentStep, int stepSize, long alarmSecond) {
        // Guards the division below; in integer math 3 of 10 steps gives 30.
        if (stepSize <= 0) return;
        trainingProgressBar.setProgress(currentStep * 100 / stepSize);
        bottomProgressBar.setProgress(currentStep, exerciseGroupIndex, stepSize, alarmSecond);
    }

    public void onTime(long exerciseTime, long totalTime) {
        trainingProgressTime.setText(convertTime(exerciseTime));
        this.totalTime.setText(convertTime(totalTime));
    }

    /** mm:ss of a time in milliseconds, e.g. 125000 gives "02:05". */
    String convertTime(long time) {
        // Negative times show as "00:00", and minutes are not capped, so 6000000 ms prints
        // "100:00".
        long second = Math.max(0, time) / 1000;
        return String.format("%02d:%02d", second / 60, second % 60);
    }

    /** The pause button keeps its state in its tag: a tag means paused. */
    public void setPause(int orientation, boolean pause) {
        // The tag is the only record of the paused state; isPause reads it back.
        trainingPause.setTag(pause ? Boolean.TRUE : null);
        trainingPause.setImageResource(pause ? R.mipmap.training_play : R.mipmap.training_pause_land);
    }

    public boolean isPause() {
        return trainingPause.getTag() != null;
    }

    /** A phase test may not change the level of an exercise. */
    public void setTrainingTest(int trainingTest) {
        this.trainingTest = trainingTest;
        // Any other value leaves the level button as it was; nothing here makes it visible again.
        if (trainingTest == 1) {
            trainingLevel.setVisibility(View.GONE);
        }
    }

    /** A yoga course plays one video straight through: there is no count to show. */
    public void setYoga(boolean yoga) {
        trainingProgressBar.setVisibility(yoga ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isVisibility() {
        return trainingFunction.getVisibility() == View.VISIBLE;
    }

    public void showView() {
        trainingFunction.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        // GONE also takes the controls out of the layout, unlike INVISIBLE.
        trainingFunction.setVisibility(View.GONE);
    }

    void trainingPrevious(View view) {
        host().onClickTrainingPrevious(view);
    }

    void trainingNext(View view) {
        host().onClickTrainingNext(view);
    }

    void trainingPause(View view) {
        host().onClickTrainingPause(view);
    }

    void trainingMedia(View view) {
        host().onClickTrainingMedia(view);
    }

    void trainingLevel(View view) {
        host().onClickTrainingLevel(view);
    }

    void trainingDemo(View view) {
        host().onClickTrainingDemo(view);
    }
}
