/*
 * Carries one workout report under obj: the user, the workout's name, creation time, cost time,
 * calories and action group count, and the named steps with their cost times.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class ReportDetailResponse extends BaseEntity {

    public ObjBean obj;

    public static class ObjBean implements  Serializable{
        public UserBean user;
        public WorkoutBean workout;

        public List<Step> steps;



        public static class WorkoutBean implements  Serializable{

            public long createTime;
            public String name;
            public int costTime;
            public int calorie;
            public int actionGroup;
        }

        public static class Step implements Serializable {
            public String name;
            public long costTime;
        }
    }
}
