/*
 * Event describing one ExerciseGroup, its index, the total number of groups, and an int type. The
 * three-argument constructor leaves type at 0. The four-argument constructor delegates to it and
 * then sets type. The no-argument constructor leaves the group null and every number at 0.
 */
package com.quadavan.hiyd.training.event;

import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

public class TrainingStartEvent {

    public ExerciseGroup exerciseGroup;

    public int exerciseGroupIndex;

    public int exerciseGroupTotal;

    public int type;

    public TrainingStartEvent(ExerciseGroup exerciseGroup, int exerciseGroupIndex, int exerciseGroupTotal) {
        this.exerciseGroup = exerciseGroup;
        this.exerciseGroupIndex = exerciseGroupIndex;
        this.exerciseGroupTotal = exerciseGroupTotal;
    }

    public TrainingStartEvent(ExerciseGroup exerciseGroup, int exerciseGroupIndex, int exerciseGroupTotal,int type) {
        this(exerciseGroup, exerciseGroupIndex, exerciseGroupTotal);
        this.type = type;
    }

    public TrainingStartEvent() {
    }
}
