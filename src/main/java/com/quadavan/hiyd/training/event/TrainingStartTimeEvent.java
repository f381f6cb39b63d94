/*
 * Event holding an exercise time and its total time, both stored exactly as given.
 */
package com.quadavan.hiyd.training.event;

//event
public class TrainingStartTimeEvent{
    public long exerciseTime;
    public long exerciseTotalTime;

    public TrainingStartTimeEvent(long exerciseTime, long exerciseTotalTime) {
        this.exerciseTime = exerciseTime;
        this.exerciseTotalTime = exerciseTotalTime;
    }
}
