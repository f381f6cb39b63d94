/*
 * Lets the user choose which exercise of one exercise group to use, and previews the choice.
 * bindData runs once the views are bound: it picks the group at exerciseGroupIndex from
 * exerciseGroups, starts downloading the group's video and audio files, and fills the radio group
 * with one button per exercise, main exercise first. Checking a button stores its id in checkId
 * and shows that exercise's name and video. The download listener shows a progress dialog and
 * replays the group's current exercise when the download finishes. save looks up checkId, records
 * it as the group's custom main exercise, posts a TrainingChooseLevelEvent and goes back.
 */
package com.quadavan.hiyd.training.fragment;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.DownloadResource;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.event.TrainingChooseLevelEvent;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.log.ClickLog;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class ChooseLevelFragment extends TrainingBaseFragment {
    /**
     * Passed to TrainingModel.courseSetCustom and written to the click log; filled from the
     * fragment arguments.
     */
    long id;
    /**
     * Id of the checked radio button, which is the id of the exercise it stands for, so save can
     * resolve it with getExercise; stays 0 until a button is checked.
     */
    long checkId;
    /**
     * A negative value makes save skip courseSetCustom; the event is still posted.
     */
    int dayIndex;
    /**
     * Index into exerciseGroups of the group this screen edits; it must be in range or get throws.
     */
    int exerciseGroupIndex;
    /**
     * Whole list, so courseSetCustom can store every group, including the one edited here.
     */
    ArrayList<ExerciseGroup> exerciseGroups;
    /**
     * Element of exerciseGroups edited in place by save, so the change is also visible through the
     * list.
     */
    ExerciseGroup exerciseGroup;

    @ViewById
    RadioGroup radioGroup;
    @ViewById
    ImageView imageView;
    @ViewById
    TextView actionNameTv;
    @ViewById
    TextureVideoView videoView;
    private DownloadResource downloadResource;

    @AfterViews
    void bindData(){
        // Registered before any button is added, so the setChecked call at the end of this method
        // already triggers the first preview.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // No button is found when the group is cleared (checked id -1), so nothing is
                // shown.
                View button = group.findViewById(group.getCheckedRadioButtonId());
                if (button == null)
                    return;

                try {
                    checkId = button.getId();
                    showExercise(getExercise(checkId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        if (exerciseGroups == null){
            getActivity().finish();
            return;
        }
        exerciseGroup = exerciseGroups.get(exerciseGroupIndex);

        Exercise remove = null;
        if (exerciseGroup != null) {
            if (exerciseGroup.exercises == null || exerciseGroup.exercises.isEmpty()) {
                getActivity().finish();
                return;
            }

            // Copy, so removing the main exercise leaves the group's own list whole for
            // getExercise and downloadResource.
            List<Exercise> exercises = new ArrayList<>(exerciseGroup.exercises);
            // Downloads files for every exercise in the group, main one included, before the
            // buttons exist.
            downloadResource();
            // Moves the main exercise out of the copy so it gets the first button and the rest
            // become alternatives. Example: ids [5, 7, 9] with main 7 give buttons 7, 5
            // (alternative 1), 9 (alternative 2).
            for (int i = 0; i < exercises.size(); i++) {
                remove = exercises.get(i);
                if (remove.id == exerciseGroup.mainExerciseId) {
                    exercises.remove(i);
                    break;
                }

            }

            if (remove == null) {
                getActivity().finish();
                return;
            }

            RadioButton radioButton;

            // Portrait and landscape use different button layouts.
            int orientation = getResources().getConfiguration().orientation;
            radioButton = (RadioButton) LayoutInflater.from(radioGroup.getContext()).inflate(orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.training_layout_video_level: R.layout.training_layout_video_level_land, radioGroup, false);
            // The button id is the exercise id narrowed to int; checkId and the findViewById below
            // depend on this mapping.
            radioButton.setId((int)remove.id);
            radioButton.setText("标准动作");
            radioGroup.addView(radioButton);
            for (int i = 0; i < exercises.size(); i++) {
                Exercise exercise = exercises.get(i);
                radioButton = (RadioButton) LayoutInflater.from(radioGroup.getContext()).inflate(orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.training_layout_video_level: R.layout.training_layout_video_level_land, radioGroup, false);
                radioButton.setId((int)exercise.id);
                // Alternatives are numbered from 1 in list order, with the main exercise left out.
                radioButton.setText(String.format("替换动作%d", i + 1));
                radioGroup.addView(radioButton);
            }
            // Pre-checks the button of exerciseGroup.getExercise(); checking fires the listener,
            // which shows that exercise.
            radioButton = (RadioButton) radioGroup.findViewById((int)exerciseGroup.getExercise().id);
            if (radioButton != null) {
                radioButton.setChecked(true);
            } else {
                try {
                    // Without a matching button, falls back to the first one, the main exercise.
                    radioButton = (RadioButton) radioGroup.getChildAt(0);
                    radioButton.setChecked(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        imageView.setVisibility(View.GONE);
    }

    /**
     * Gathers each exercise's video file and audio file, keeps only those getNeedDownloadResources
     * returns, and starts the download. The result replaces the downloadResource field that
     * onDestroy releases.
     */
    void downloadResource() {
        if (exerciseGroup == null || exerciseGroup.exercises == null || exerciseGroup.exercises.isEmpty())
            return;

        List<Exercise> exercises = new ArrayList<>(exerciseGroup.exercises);
        ArrayList<DownloadResource.Resource> resources = new ArrayList<>();

        for (Exercise exercise : exercises) {
            FileInfo fileInfo = exercise.getVideoFile();
            if (fileInfo != null) {
                DownloadResource.addResource(resources, fileInfo);
            }
            FileInfo fileInfo2= exercise.audio;
            if (fileInfo2 != null) {
                DownloadResource.addResource(resources, fileInfo2);
            }

        }
        // onStart shows a progress dialog, onComplete hands off to onDownloadComplate, onError
        // dismisses the dialog; progress updates are ignored.
        downloadResource = new DownloadResource(new DownloadResource.ProgressListener() {
            @Override
            public void onStart() {
                super.onStart();
                // getActivity returns null once the fragment is detached, so each callback checks
                // before touching the dialog.
                BaseActivity activity = (BaseActivity)getActivity();
                if (activity != null) {
                    activity.showProgressDialog("请稍候");
                }
            }

            @Override
            public void onProgress(int stage, String filePath) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
                onDownloadComplate();
            }

            @Override
            public void onError() {
                super.onError();
                final BaseActivity activity = (BaseActivity)getActivity();
                if (activity != null) {
                    // The dismissal is posted with runOnUiThread so the dialog is touched on the
                    // UI thread whichever thread calls onError.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });
                }
            }
        });
        downloadResource.download(downloadResource.getNeedDownloadResources(resources));
    }

    /**
     * Dismisses the dialog and replays exerciseGroup.getExercise(), not the checked button's
     * exercise. Exceptions are caught and printed.
     */
    void onDownloadComplate()  {
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null) {
            activity.dismissProgressDialog();
        }
        if (exerciseGroup != null) {
            try {
                showExercise(getExercise(exerciseGroup.getExercise().id));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Click
    void back() {
        if (getActivity() == null) return;
        getActivity().onBackPressed();
    }

    @Click
    void save() {
        if (getActivity() == null) return;
        Exercise exercise = getExercise(checkId);
        if (exercise != null) {
            if (exerciseGroup != null) {
                // Read before customMainExerciseId is set, so the log can show old and new ids.
                long mainExerciseId = exerciseGroup.getExercise().id;

                exerciseGroup.customMainExerciseId = exercise.id;
                // Only a dayIndex of 0 or more stores the edited list through TrainingModel.
                if (dayIndex > -1)
                    new TrainingModel().courseSetCustom(null, exerciseGroups, id, dayIndex);
                EventBus.getDefault().post(new TrainingChooseLevelEvent(exercise.difficulty, exerciseGroup.id, exercise.id));
                try {
                    // A logging failure is swallowed so it cannot stop the navigation below.
                    ClickLog.e("training_replace", String.format("id=%d&gender=%d&old=%d&new=%d", id, HiApplication.USER_GENDER, mainExerciseId, exerciseGroup.customMainExerciseId));
                } catch (Exception e) {}
            }
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the downloader when the fragment is destroyed; it is null if bindData returned
        // early.
        if (downloadResource != null) {
            downloadResource.destory();
        }
    }

    /**
     * Linear search over the group's full list, main exercise included; returns null when the
     * group or list is missing or no id matches.
     */
    private Exercise getExercise(long exerciseId)  {
        if (exerciseGroup != null) {
            List<Exercise> exercises = exerciseGroup.exercises;
            if (exercises != null && !exercises.isEmpty()) {
                for (Exercise  exercise: exercises) {
                    if (exercise.id == exerciseId) {
                        return exercise;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null exercise is ignored; a playback exception is caught, so the name still shows when the
     * video fails.
     */
    private void showExercise(Exercise exercise) {
        if (exercise != null) {
            actionNameTv.setText(exercise.name);
            try {
                videoView.playExercise(exercise);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
