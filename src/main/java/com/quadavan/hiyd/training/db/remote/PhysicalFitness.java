/*
 * Holds a fitness test of four strength and endurance parts plus a flexibility part, and turns
 * them into the flat lists a training run uses. getExecriseGroups takes the first exercise group
 * of each present part and appends a synthetic flexibility group. getRelaxGroups lines up each
 * part's relax groups, and getDLResources walks both lists to collect video files. Both list
 * builders write HiApplication.USER_GENDER into the static CourseDetail._gender.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.DownloadResource;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.helper.RefreshPtrHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhysicalFitness extends BaseEntity implements RefreshPtrHelper.DataStore {
    public String description;
    public int calorie;
    public String name;
    /**
     * Must be set before getExecriseGroups runs, which reads its name, list and exerciseName for
     * the last group.
     */
    public PhysicalFitnessSub2 flexibilitys;
    public PhysicalFitnessSub upper;
    public PhysicalFitnessSub leg;
    public PhysicalFitnessSub abdomen;
    public PhysicalFitnessSub cardiorespiratoryEndurance;
    public int pioneer;
    public int userRecordNum;



    public static class PhysicalFitnessSub2 implements Serializable{
        public List<Flexibility> list;
        public String name;
        public String exerciseName;
    }

    public static class Flexibility implements Serializable{
        public String url;
        public String level;
    }


    public static class PhysicalFitnessSub implements Serializable{
        public List<ExerciseGroup> exerciseGroups;
        public List<ExerciseGroup> relaxGroups;
    }

    public List<ExerciseGroup> getExecriseGroups(){
        PhysicalFitnessSub[] exercises = new PhysicalFitnessSub[]{upper, leg, abdomen, cardiorespiratoryEndurance};
        List<ExerciseGroup> exerciseDetails = new ArrayList<>();
        int actionIndex = 0;
        CourseDetail._gender = HiApplication.USER_GENDER;
        for (PhysicalFitnessSub exercise : exercises) {
            // Parts that are null or have no exercise groups are skipped and take no position;
            // only a part's first group is used.
            if (exercise != null && exercise.exerciseGroups != null && !exercise.exerciseGroups.isEmpty()) {
                List<ExerciseGroup> _exerciseGroups = exercise.exerciseGroups;
                ExerciseGroup exerciseGroup = _exerciseGroups.get(0);
                // The stored group object is changed in place, so the part keeps these values
                // after the call.
                exerciseGroup._gender = HiApplication.USER_GENDER;
                exerciseGroup.type = 1;
                // actionIndex and id both count the groups added so far: with leg missing, upper
                // gets 0 and "0", abdomen 1, cardio 2 and flexibility 3.
                exerciseGroup.actionIndex = exerciseDetails.size();
                exerciseGroup.id = String.valueOf(actionIndex);
                exerciseDetails.add(exerciseGroup);
                ++actionIndex;
            }
        }
        // Synthetic last group that carries the flexibility items and exercise name in its extra
        // slots.
        ExerciseGroup e = new ExerciseGroup();
        e.type = 1;
        e.actionIndex = exerciseDetails.size();
        e.name = flexibilitys.name;
        e._extraObject = flexibilitys.list;
        e._extraObject2 = flexibilitys.exerciseName;
        e.id = String.valueOf(actionIndex);
        exerciseDetails.add(e);
        return exerciseDetails;
    }

    /**
     * Always returns five lists: one per part in fixed order, empty for a missing part, then an
     * empty one in the flexibility position. Missing parts keep their slot here, so indexes match
     * getExecriseGroups only when all four parts have exercise groups.
     */
    public ArrayList<ArrayList<ExerciseGroup>> getRelaxGroups(){
        PhysicalFitnessSub[] exercises = new PhysicalFitnessSub[]{upper, leg, abdomen, cardiorespiratoryEndurance};
        ArrayList<ArrayList<ExerciseGroup>> relaxGroupsList = new ArrayList<>();
        CourseDetail._gender = HiApplication.USER_GENDER;
        for (PhysicalFitnessSub exercise : exercises) {
            if (exercise != null && exercise.relaxGroups != null && !exercise.relaxGroups.isEmpty()) {
                // The part's own list is added, not a copy.
                relaxGroupsList.add((ArrayList<ExerciseGroup>) exercise.relaxGroups);
            } else {
                relaxGroupsList.add(new ArrayList<ExerciseGroup>());
            }
        }
        relaxGroupsList.add(new ArrayList<ExerciseGroup>());
        return relaxGroupsList;
    }

    /**
     * Video files from every exercise and relax group go to DownloadResource.addResource; groups
     * with no exercise or no video file are skipped.
     */
    public ArrayList<DownloadResource.Resource> getDLResources() {
        ArrayList<DownloadResource.Resource> resources = new ArrayList<>();
        List<ExerciseGroup> execriseGroups = getExecriseGroups();
        if (execriseGroups != null) {
            for (ExerciseGroup execriseGroup : execriseGroups) {
                Exercise exercise = execriseGroup.getExercise();
                if (exercise == null) continue;
                FileInfo videoFile = exercise.getVideoFile();
                if (videoFile == null) continue;
                DownloadResource.addResource(resources, videoFile);
            }
        }
        ArrayList<ArrayList<ExerciseGroup>> relaxGroups = getRelaxGroups();
        if (relaxGroups != null) {
            for (ArrayList<ExerciseGroup> relaxItemGroups : relaxGroups) {
                for (ExerciseGroup g : relaxItemGroups) {
                    Exercise exercise = g.getExercise();
                    if (exercise == null) continue;
                    FileInfo videoFile = exercise.getVideoFile();
                    if (videoFile == null) continue;
                    DownloadResource.addResource(resources, videoFile);
                }
            }
        }
        return resources;
    }

    public String pic;
    public String getCover() {
        return pic;
    }
    @Override
    public void clear() {

    }

    @Override
    public int getCount() {
        // Reports a fixed count of 5 to the refresh helper whatever the content.
        return 5;
    }

    @Override
    public void setItems(List list, boolean isFresh) {

    }
}
