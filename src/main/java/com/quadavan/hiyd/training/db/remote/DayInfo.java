/*
 * Summary of one course day.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;

public class DayInfo  implements Serializable{
    public int day;
    public String name;
    public int exercisesNumber;
    public int calorie;
    public long trainingTime;

    /**
     * Treats trainingTime as milliseconds and rounds to whole minutes: 90000 gives 1.5, which
     * rounds to 2.
     */
    public int getTrainingTime() {
        return Math.round((float)trainingTime / (1000 * 60));
    }
}
