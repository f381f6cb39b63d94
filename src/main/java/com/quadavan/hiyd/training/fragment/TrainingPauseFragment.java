/*
 * Shows the paused-workout screen: the current exercise's name, muscles, description and a small
 * preview, plus a position counter and previous/next browsing among exercise groups. onAfterViews
 * counts the groups of type 1 for the total label and calls setupView with the starting index. The
 * previous/next handlers ask ExerciseGroupUtils for a neighbouring index and call setupView again,
 * which rewrites exerciseGroupIndex, exerciseGroup and exercise. Continue posts a resume event on
 * the EventBus, and the main-point action opens another activity with the same list and index.
 */
package com.quadavan.hiyd.training.fragment;

import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.activity.MainPointActivity_;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.event.TrainingResumeEvent;
import com.quadavan.hiyd.training.framework.ExerciseGroupUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TrainingPauseFragment extends TrainingBaseFragment {
    /**
     * Index of the group on screen. setupView rewrites it on every browse, so the main-point
     * activity receives the group currently shown.
     */
    int exerciseGroupIndex;
    ExerciseGroup exerciseGroup;
    ArrayList<ExerciseGroup> exerciseGroups;
    Exercise exercise;

    TextView trainingProgress;

    TextView trainingProgressTotal;

    TextView trainingName;

    TextView trainingInfo;

    TextView trainingDesc;

    TextureVideoView trainingVideoSmall;

    View trainingPrevious;

    View trainingNext;

    void onAfterViews(){
        // Without the list there is nothing to show, so the views keep their layout defaults.
        if(exerciseGroups!=null){
            int totalExerciseGroup = getTotalExerciseGroupByType(1);
            trainingProgressTotal.setText(String.valueOf(totalExerciseGroup));
            setupView(exerciseGroupIndex);
        }
    }

    void trainingContinue(View v){
        EventBus.getDefault().post(new TrainingResumeEvent());
    }

    void trainingMainPoint(View v){
        if(getActivity()==null){
            // Returns when the fragment is detached, since there is no activity to start from or
            // to animate.
            return;
        }
        MainPointActivity_.intent(this).exerciseGroups(exerciseGroups).exerciseGroupIndex(exerciseGroupIndex).start();
        // Slides the new screen in from the bottom, paired with the nothing animation for the
        // screen beneath.
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
    }

    void trainingPrevious(View v){
        int previousExerciseGroupIndex = ExerciseGroupUtils.getPreviousExerciseGroupIndex(exerciseGroups, exerciseGroupIndex);
        setupView(previousExerciseGroupIndex);
    }

    void trainingNext(View v){
        int nextExerciseGroupIndex = ExerciseGroupUtils.getNextExerciseGroupIndex(exerciseGroups, exerciseGroupIndex);
        setupView(nextExerciseGroupIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Counts the groups whose type equals the argument, and returns 0 for a null or empty list.
     * Example: types [1, 0, 1, 1] with type 1 give 3.
     */
    private int getTotalExerciseGroupByType(int type){
        int totalExerciseGroup =0;
        try {
            if(exerciseGroups!=null){
                for (ExerciseGroup eg : exerciseGroups) {
                    if(eg.type==type){
                        totalExerciseGroup++;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return totalExerciseGroup;
    }

    private void setupView(int exerciseGroupIndex){
        try {
            this.exerciseGroupIndex =exerciseGroupIndex;
            this.exerciseGroup = ExerciseGroupUtils.getCurrentExerciseGroup(exerciseGroups, exerciseGroupIndex);
            exercise = exerciseGroup.getExercise();
            // actionIndex is zero-based, so it is displayed plus one.
            trainingProgress.setText(String.valueOf(exerciseGroup.actionIndex+1));

            trainingPrevious.setVisibility(exerciseGroup.actionIndex==0?View.INVISIBLE:View.VISIBLE);
            // Next is hidden on the last type-1 group. With 5 such groups, actionIndex 4 equals 5
            // − 1, so the button becomes invisible. Previous hides at actionIndex 0.
            trainingNext.setVisibility(exerciseGroup.actionIndex==getTotalExerciseGroupByType(1)-1?View.INVISIBLE:View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Failures above are only printed. If no group was resolved, the text views are left as
        // they were.
        if(exerciseGroup==null){
            return;
        }

        if(exercise!=null){
            trainingName.setText(exercise.name);

            StringBuilder sb = new StringBuilder();
            // Primary and secondary muscle names are joined with a list separator. If neither
            // exists, the info line is set to GONE rather than left blank.
            if(exercise.muscle!=null){
                sb.append(exercise.muscle.name);
            }
            if(exercise.otherMuscle!=null){
                sb.append("、");
                sb.append(exercise.otherMuscle.name);
            }
            if(sb.length()>0){
                trainingInfo.setText(String.format("主要肌肉：%s", sb.toString()));
                trainingInfo.setVisibility(View.VISIBLE);
            }else {
                trainingInfo.setVisibility(View.GONE);
            }
            trainingDesc.setText(exercise.description);
            try {
                trainingVideoSmall.playExercise(exercise);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
