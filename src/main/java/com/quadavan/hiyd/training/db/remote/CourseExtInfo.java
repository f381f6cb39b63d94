/*
 * Holds a user's progress on a course and overlays the user's chosen exercise for each group onto
 * a CourseDetail. prepareCourse writes the day index and a back-reference, then maps currentCustom
 * onto the day's groups by position. createCustom seeds that list from the groups' defaults, and
 * changeCustomId edits one slot together with its group.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class CourseExtInfo extends BaseEntity{
    public int currentIndex;
    public int joinState;
    public int finishedTimes;
    public int joinCount;
    public String dayUrl;
    /**
     * One exercise id per group of the current day, in group order; it is applied only when its
     * size equals the group count.
     */
    public List<Long> currentCustom;
    public int showUpgrade;

    public void prepareCourse(CourseDetail courseDetail) {
        if (courseDetail == null) return;
        // Stored one lower than currentIndex: a currentIndex of 3 gives a dayIndex of 2.
        courseDetail.dayIndex = currentIndex - 1;
        courseDetail.courseExtInfo = this;

        if(currentCustom != null && currentCustom.size() > 0){
            CourseDetail.CourseDay courseDay;
            // A one-day course uses its only day; otherwise the day comes from
            // getCurrentCourseDay, which is called after dayIndex was assigned above.
            if(courseDetail.getCourseDays() != null && courseDetail.getCourseDays().size() == 1){
                courseDay = courseDetail.getCourseDays().get(0);
            } else {
                courseDay = courseDetail.getCurrentCourseDay();
            }

            if (courseDay == null) return;
            List<ExerciseGroup> uDatas = courseDay.exerciseGroups;
            if(uDatas == null || uDatas.isEmpty()) return;
            if(uDatas.size() != currentCustom.size()) return;
            for (int i = 0; i < uDatas.size();i++) {
                setMainExerciseId(uDatas.get(i), currentCustom.get(i));
            }
        }
    }

    public void changeCustomId(ExerciseGroup exerciseGroup, int idx, long customId){
        currentCustom.set(idx, customId);
        setMainExerciseId(exerciseGroup, customId);
    }

    /**
     * An id that is not one of the group's exercises is ignored and the group is left as it was;
     * _changed becomes 1 only when the id differs from the group's default mainExerciseId.
     */
    private void setMainExerciseId(ExerciseGroup exerciseGroup, long customMainExerciseId) {
        if(exerciseGroup.exercises == null || exerciseGroup.exercises.isEmpty()) return;

        boolean find = false;
        for (Exercise e : exerciseGroup.exercises) {
            if(e.id == customMainExerciseId) {
                find = true;
                break;
            }
        }
        if(!find) return;
        exerciseGroup._changed = exerciseGroup.mainExerciseId == customMainExerciseId ? 0 : 1;
        exerciseGroup.customMainExerciseId = customMainExerciseId;
    }

    /**
     * Replaces any earlier list with the groups' default ids, so a fresh customization starts out
     * equal to the defaults.
     */
    public void createCustom(List<ExerciseGroup> exerciseGroups) {
        currentCustom = new ArrayList<>();
        for (ExerciseGroup exerciseGroup : exerciseGroups) {
            currentCustom.add(exerciseGroup.mainExerciseId);
        }
    }
}
