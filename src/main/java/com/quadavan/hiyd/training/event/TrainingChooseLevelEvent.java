/*
 * Event carrying an int difficulty, a string exerciseGroupId and a long exerciseId, all three set
 * by its only constructor.
 */
package com.quadavan.hiyd.training.event;

public class TrainingChooseLevelEvent {
    public TrainingChooseLevelEvent(int difficulty, String exerciseGroupId, long exerciseId) {
        this.difficulty = difficulty;
        this.exerciseGroupId = exerciseGroupId;
        this.exerciseId = exerciseId;
    }
    public int difficulty;
    public String exerciseGroupId;
    public long exerciseId;
}
