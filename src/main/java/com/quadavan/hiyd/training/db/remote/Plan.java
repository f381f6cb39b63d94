/*
 * Describes a training plan as phases, daily items and per-day courses, with summary totals and
 * today's info. Phase, Item and Course each extend ViewItem and set a distinct viewType in their
 * constructor (0, 2 and 3), so a flattened list of them can be rendered by type.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class Plan extends  BaseEntity {



    public List<Phase> phaseList;
    public List<Phase.Item> mPlanItems;
    public DayInfo mDayInfo;
    public long planId;
    public String name;
    public String pic;
    public long now;
    public int totalDays;
    public int avgKcal;
    public int planType;
    public int totalKcal;
    public String description;
    public int inMenstruation;

    public int phaseIndex;
    public long joinId;

   public static class Phase extends ViewItem{
        public int sortNum;
        public String text;
        public String name;
        public List<Item> items;

        public Phase() {
            viewType = 0;
        }

        public static class Item extends ViewItem {
            public long day;
            public int phaseDay;
            public int iconState;
            public String name;
            public String description;
            public int kcal;
            public int planDay;
            public long trainingTime;
            public int type;
            public long testId;
            public List<Course> courses;

            public Item() {
                viewType = 2;
            }

            public static class Course extends ViewItem {
                public long courseId;
                public String name;
                public int kcal;
                public int cday;
                public long trainingTime;
                public String dayUrl;
                /**
                 * Takes one of UNTRAIN, TRAINDE or LOCK.
                 */
                public int state;
                public static final int UNTRAIN = 0;
                public static final int TRAINDE = 1;
                public static final int LOCK = 2;

                public static final int STATE_UNTRAIN = 0;
                public static final int STATE_TRAINDE = 1;
                public static final int STATE_LOCK = 0;

                public int phase;

                public Course() {
                    viewType = 3;
                }


            }
        }
    }

    public static class DayInfo implements Serializable {
        public String text;
        public String pic;
        public long courseId;
        public int courseDay;

    }

    /**
     * Shared base for plan rows; viewType is fixed by each subclass constructor and expand is a
     * per-row flag that starts false.
     */
    public static class ViewItem extends BaseEntity{
        public int viewType;
        public boolean expand;
    }
}
