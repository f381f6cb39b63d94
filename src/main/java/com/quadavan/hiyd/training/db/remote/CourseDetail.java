/*
 * Holds one course's detail, as carried by CourseDetailResponse, and answers position queries
 * while the course is played. Paired f and m (or plain) fields are resolved through
 * HiApplication.USER_GENDER, with the other variant as the fallback. Navigation goes through
 * getCurrentCourseDay, which picks the day matching dayIndex, then indexes into that day's
 * exerciseGroups using exerciseGroupIndex. Groups handed out are stamped with the static _gender
 * value. The index and group lookups catch any exception and return 0 or null instead of throwing.
 */
package com.quadavan.hiyd.training.db.remote;

import android.text.TextUtils;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.local.TrainingReport;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.helper.RefreshPtrHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseDetail extends BaseEntity implements RefreshPtrHelper.DataStore {
    public List<TrainningPoints> trainingPoints;
    public List<Equipments> equipments;

    public String name;

    public String pic;
    public String description;

    public String fname;
    public String fpic;

    public int difficulty;
    public int dayMinute;

    public int special;

    public int mDays;
    public int mDayMinute;
    public int mCalorie;

    public int fDays;
    public int fDayMinute;
    public int fCalorie;

    public int calorie;
    public String bgms;

    public int gender;

    public List<CourseDay> mCourseDays;
    public List<CourseDay> fCourseDays;

    public InVideoFileInfo inVideo;
    public NextCourse nextCourse;

    public int inVideoMethod;

    public boolean isLoop;
    public ArrayList<FileInfo> audioFiles;

    public int mTotalFileSize;
    public int fTotalFileSize;

    public CourseExtInfo courseExtInfo;

    public int difficultyIndex;

    public int dayIndex;//课程的哪一天, 多日课程下标从0开始

    public int exerciseGroupIndex;//课程组下标, 多日课程下标从0开始

    public long joinId;

    /**
     * Static, so it is shared by every CourseDetail. Building a new instance or calling
     * setCoachGender on any instance changes the value that all instances stamp onto exercise
     * groups.
     */
    public static int _gender;

    public ArrayList<MusclePic> musclePics;

    public ArrayList<Exercise> exerciseList;

    /**
     * Overwrites the shared _gender with the value that COACH_GENDER holds at the moment of
     * construction.
     */
    public CourseDetail() {
        _gender = HiApplication.COACH_GENDER != HiApplication.USER_GENDER ? HiApplication.COACH_GENDER :
                HiApplication.USER_GENDER;
    }

    /**
     * Despite being an instance method, this writes the static field, so it affects every
     * CourseDetail.
     */
    public void setCoachGender(int gender) {
        _gender = gender;
    }

    /**
     * Counts every group of the current day, both type 1 and any others. A missing day or group
     * list gives 0.
     */
    public int getTotalExerciseGroup() {
        try {
            CourseDay courseDay = getCurrentCourseDay();
            if (courseDay == null || courseDay.exerciseGroups == null) {
                return 0;
            }

            return courseDay.exerciseGroups.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Counts groups whose type equals the argument. Per ExerciseGroup in CourseDetailSimple, type
     * 1 is a video action and type 2 a rest.
     */
    public int getTotalExerciseGroupByType(int type) {
        try {
            CourseDay courseDay = getCurrentCourseDay();
            if (courseDay == null || courseDay.exerciseGroups == null) {
                return 0;
            }
            int i = 0;
            for (ExerciseGroup exerciseGroup : courseDay.exerciseGroups) {
                if (exerciseGroup.type == type) {
                    i++;
                }
            }

            return i;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Takes the gender-selected day list, falling back to the other one when it is null. It
     * returns the day whose dayInfo.day equals dayIndex + 1, because dayIndex is zero-based and
     * dayInfo.day is compared one-based. For example, dayIndex 2 matches day 3. If no day matches,
     * the first day is returned. An empty list, or both lists null, throws inside the try and ends
     * as null.
     */
    public CourseDay getCurrentCourseDay() {
        try {
            List<CourseDay> courseDays = HiApplication.USER_GENDER == 2 ? fCourseDays : mCourseDays;
            if (courseDays == null) {
                courseDays = fCourseDays == null ? mCourseDays : fCourseDays;
            }

            for (CourseDay courseDay : courseDays) {
                if (courseDay.dayInfo.day == dayIndex + 1) {
                    return courseDay;
                }
            }

            return courseDays.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class CourseDay implements Serializable{
        public List<ExerciseGroup> exerciseGroups;
        public DayInfo dayInfo;

        public long totalSize;
        public long mTotalSize;
        public long fTotalSize;


        /**
         * Chooses fTotalSize when USER_GENDER is 2, otherwise mTotalSize. A zero result falls back
         * to fTotalSize if non-zero, else mTotalSize.
         */
        public long getTotalFileSize() {
            long totalSize = HiApplication.USER_GENDER == 2 ? fTotalSize : mTotalSize;
            if (totalSize == 0) {
                totalSize = fTotalSize == 0 ? mTotalSize : fTotalSize;
            }
            return totalSize;
        }

        /**
         * Only type 1 groups contribute. For exerciseType 1, the duration is the video file's
         * length times pergroup. For exerciseType 2, pergroup is multiplied by 1000, so pergroup
         * 30 gives 30000. Each duration goes to TrainingReport.calCalorie with the exercise
         * difficulty. Other exercise types are skipped. The float sum is rounded once at the end.
         */
        public int getCalorie() {
            float calorie = 0;
            for (ExerciseGroup exerciseGroup : getExerciseGroups()) {
                if (exerciseGroup.type != 1) {
                    continue;
                }

                Exercise exercise = exerciseGroup.getExercise();

                float oneCal = 0;
                if (exerciseGroup.exerciseType == 1) {
                    long duration = exercise.getVideoFile().length * exerciseGroup.pergroup;
                    oneCal = TrainingReport.calCalorie(exercise.difficulty, duration);
                } else if (exerciseGroup.exerciseType == 2) {
                    long duration = exerciseGroup.pergroup * 1000;
                    oneCal = TrainingReport.calCalorie(exercise.difficulty, duration);
                } else {
                    continue;
                }

                calorie += oneCal;
            }

            return Math.round(calorie);
        }

        /**
         * A null list yields a fresh empty list, so callers can iterate without a null check.
         * Otherwise every group is stamped with the shared _gender before the stored list itself
         * is returned.
         */
        public List<ExerciseGroup> getExerciseGroups() {
            if (exerciseGroups == null) {
                return new ArrayList<>();
            }
            int gender = _gender;

            for (ExerciseGroup exerciseGroup : exerciseGroups) {
                exerciseGroup._gender = gender;
            }

            return exerciseGroups;
        }
    }

    /**
     * Scans forward from exerciseGroupIndex + 1 for the next type 1 group, skipping rests. It
     * returns 0 both when none remains and on any failure, so 0 is also the "not found" answer.
     */
    public int getNextExerciseGroupIndex() {
        try {
            CourseDay courseDay = getCurrentCourseDay();
            if (courseDay == null) {
                return 0;
            }

            for (int i = exerciseGroupIndex + 1; i < courseDay.exerciseGroups.size(); i++) {
                ExerciseGroup nextEg = courseDay.exerciseGroups.get(i);
                if (nextEg.type == 1) {
                    return i;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Scans backward from exerciseGroupIndex - 1 to index 0 for a type 1 group. Like the forward
     * scan, it returns 0 when none is found.
     */
    public int getPreviousExerciseGroupIndex() {
        try {
            CourseDay courseDay = getCurrentCourseDay();
            if (courseDay == null) {
                return 0;
            }

            for (int i = exerciseGroupIndex - 1; i >= 0; i--) {
                ExerciseGroup nextEg = courseDay.exerciseGroups.get(i);
                if (nextEg.type == 1) {
                    return i;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Uses the same forward scan as getNextExerciseGroupIndex, but returns the group itself
     * stamped with _gender, or null when none remains.
     */
    public ExerciseGroup getNextExerciseGroup() {
        try {
            CourseDay courseDay = getCurrentCourseDay();
            if (courseDay == null) {
                return null;
            }

            for (int i = exerciseGroupIndex + 1; i < courseDay.exerciseGroups.size(); i++) {
                ExerciseGroup nextEg = courseDay.exerciseGroups.get(i);
                if (nextEg.type == 1) {
                    nextEg._gender = _gender;
                    return nextEg;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Matches by the id field through equals, so the argument's id must be non-null or the lookup
     * fails. A missing match and any failure both give 0.
     */
    public int getExerciseGroupIndex(ExerciseGroup exerciseGroup) {
        try {
            CourseDay courseDay = getCurrentCourseDay();
            if (courseDay == null) {
                return 0;
            }

            for (int i = 0; i < courseDay.exerciseGroups.size(); i++) {
                ExerciseGroup curEg = courseDay.exerciseGroups.get(i);
                if (exerciseGroup.id.equals(curEg.id)) {
                    return i;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public ExerciseGroup getCurrentExerciseGroup() {
        return getCurrentExerciseGroup(exerciseGroupIndex);
    }

    /**
     * Clamps the index into range first. A negative index becomes 0, and an index at or past the
     * end becomes the last one, so with 5 groups index 7 reads index 4. With no groups, the clamp
     * gives -1, the get throws, and the result is null.
     */
    public ExerciseGroup getCurrentExerciseGroup(int newGroupIndex) {
        try {
            CourseDay courseDay = getCurrentCourseDay();
            if (courseDay == null) {
                return null;
            }

            int curGroupIndex = newGroupIndex;
            if (curGroupIndex < 0) {
                curGroupIndex = 0;
            } else {
                int totalExerciseGroup = getTotalExerciseGroup();
                if (curGroupIndex >= totalExerciseGroup) {
                    curGroupIndex = totalExerciseGroup - 1;
                }
            }

            ExerciseGroup curEg = courseDay.exerciseGroups.get(curGroupIndex);
            curEg._gender = _gender;
            return curEg;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Any count below 1 falls back to fDays when it is positive, else mDays. For example, gender 2
     * with fDays 0 and mDays 5 gives 5.
     */
    public int getDayCount() {
        int dayCount = HiApplication.USER_GENDER == 2 ? fDays : mDays;
        if (dayCount < 1) {
            dayCount = fDays > 0 ? fDays : mDays;
        }

        return dayCount;
    }

    /**
     * Uses the same list selection as getCurrentCourseDay, without choosing a day. It can return
     * null when both lists are null.
     */
    public List<CourseDay> getCourseDays() {
        try {
            List<CourseDay> courseDays = HiApplication.USER_GENDER == 2 ? fCourseDays : mCourseDays;
            if (courseDays == null) {
                courseDays = fCourseDays == null ? mCourseDays : fCourseDays;
            }

            return courseDays;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same three-name truncation and literal blanking as Course.getEquipmentsStr.
     */
    public String getEquipmentsStr() {
        if(equipments == null || equipments.isEmpty()) {
            return "";
        }

        StringBuilder es = new StringBuilder();
        for (int i = 0; i < equipments.size(); i++) {
            if(i > 2) {
                es.append("..");
                break;
            }else if(i > 0) {
                es.append("、");
            }
            es.append(equipments.get(i).name);
        }

        String s = es.toString();

        if ("无器械".equals(s)) {
            s = "";
        }

        return s;
    }

    public String getTrainningPointsStr() {
        if(trainingPoints == null || trainingPoints.isEmpty()) {
            return "";
        }

        StringBuilder es = new StringBuilder();
        for (int i = 0; i < trainingPoints.size(); i++) {
            if(i > 0) {
                es.append("、");
            }
            es.append(trainingPoints.get(i).name);
        }

        return es.toString();
    }

    /**
     * Uses the same below-1 fallback rule as getDayCount, over fCalorie and mCalorie.
     */
    public int getCalorie() {
        int calorie = HiApplication.USER_GENDER == 2 ? fCalorie : mCalorie;
        if (calorie < 1) {
            calorie = fCalorie > 0 ? fCalorie : mCalorie;
        }

        return calorie;
    }

    /**
     * Uses the same below-1 fallback rule as getDayCount, over fDayMinute and mDayMinute.
     */
    public int getDayMinute() {
        int dayMinute = HiApplication.USER_GENDER == 2 ? fDayMinute : mDayMinute;
        if (dayMinute < 1) {
            dayMinute = fDayMinute > 0 ? fDayMinute : mDayMinute;
        }

        return dayMinute;
    }

    public String getPic() {
        String n = HiApplication.USER_GENDER == 2 ? fpic : pic;

        if (TextUtils.isEmpty(n)) {
            n = TextUtils.isEmpty(this.fpic) ? pic : fpic;
        }

        return n;

    }

    public String getName() {
        String n = HiApplication.USER_GENDER == 2 ? fname : name;

        if (TextUtils.isEmpty(n)) {
            if (TextUtils.isEmpty(this.fname)) {
                n = name;
            } else {
                n = fname;
            }
        }

        return n;
    }

    /**
     * Uses zero, not below-1, as the trigger to fall back to the other gender's total.
     */
    public int getTotalFileSize() {
        int totalSize = (HiApplication.USER_GENDER == 2 ? fTotalFileSize : mTotalFileSize);

        if (totalSize == 0) {
            totalSize = (fTotalFileSize == 0 ? mTotalFileSize : fTotalFileSize);
        }

        return totalSize;
    }

    /**
     * The RefreshPtrHelper.DataStore methods are no-ops here: incoming items are ignored, clear
     * does nothing, and getCount always reports one.
     */
    @Override
    public void setItems(List items, boolean isRefresh) {

    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void clear() {

    }
}
