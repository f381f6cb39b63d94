/*
 * Event wrapping the ExerciseGroup passed to its constructor and keeping it in a public field.
 */
package com.quadavan.hiyd.training.event;

import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

public class TrainingRestEvent {

    public ExerciseGroup exerciseGroup;

    public TrainingRestEvent(ExerciseGroup exerciseGroup) {
        this.exerciseGroup = exerciseGroup;
    }

}
