/*
 * Combines one day's training stats with the user's calorie target and computes how much of
 * today's target was reached.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;

public class Report4Day extends BaseEntity {


    public ReportStatResponse.StatDay userStatDay;
    public Target target;

    public static class Target implements Serializable {
        public int level;
        public int currentCalorie;
        public int nextLevelCalorie;
        public int quantityCalorie;
        public String text;
        public int todayTarget;
        public int trainedTotalDays;
    }

    /**
     * Calories as a truncated, uncapped percentage of todayTarget: 150 of 200 gives 75, 300 of 200
     * gives 150. A target below 1 gives 0, and a null target or userStatDay throws inside the try,
     * which also yields 0.
     */
    public int getTodayOverCalorieProgress() {
        try{
            if (target.todayTarget < 1) {
                return 0;
            }
            float calorie = userStatDay.calorie * 1.0f;
            float todayTarget = target.todayTarget;
            float ret = calorie / todayTarget * 100;
            return (int) ret;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
