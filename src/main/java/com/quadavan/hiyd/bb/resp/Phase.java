/*
 * Two-level model: a Phase lists WeeksBean entries, and each entry holds its week number and its
 * Day list behind plain getters and setters.
 */
package com.quadavan.hiyd.bb.resp;

import com.quadavan.library.BaseEntity;

import java.util.List;

/**
 * One phase of a course, holding its weeks in order.
 */
public class Phase extends BaseEntity {

    private List<WeeksBean> weeks;

    public List<WeeksBean> getWeeks() {
        return weeks;
    }

    public void setWeeks(List<WeeksBean> weeks) {
        this.weeks = weeks;
    }

    /**
     * One week with its days; expand is UI state stored on the model.
     */
    public static class WeeksBean extends BaseEntity {
        private int weekIdx;
        private List<Day> days;

        /**
         * Public and false until set, so a freshly built week starts unexpanded.
         */
        public boolean expand;

        public int getWeekIdx() {
            return weekIdx;
        }

        public void setWeekIdx(int weekIdx) {
            this.weekIdx = weekIdx;
        }

        public List<Day> getDays() {
            return days;
        }

        public void setDays(List<Day> days) {
            this.days = days;
        }
    }
}
