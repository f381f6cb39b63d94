package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;

/**
 * Summary of a finished workout; costTime is in seconds when built by FinishRequest.
 */
public class FinishWorkout implements Serializable {
    public long workoutId;
    public long courseId;
    public int day;
    public long costTime;
    public int actionGroup;
    public int calorie;
    public int feel;//0：much easy 1：easy 2：normal 3:hard 4:too hard
}
