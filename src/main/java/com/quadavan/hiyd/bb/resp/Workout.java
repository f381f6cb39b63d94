/*
 * Workout response for one day: the day record, its course and the list of workouts. Each workout
 * has its exercises and a map of formatted exercise groups keyed by string. FormatExercise pairs a
 * group description with that group's exercises.
 */
package com.quadavan.hiyd.bb.resp;

import com.quadavan.library.BaseEntity;

import java.util.HashMap;
import java.util.List;

public class Workout extends BaseEntity {

    public Day dayInfo;
    public Course course;
    public List<WorkoutsBean> workouts;

    public static class WorkoutsBean {
        public String day;
        public String bb_cid;
        public String workout_id;
        public String workout_name;
        public String workout_type;
        public String poster_img;
        public String vedio_url;
        public Object origin_video_url;
        public List<Exercise> exercises;

        public static class FormatExercise {
            public DescBean desc;
            public String sequence;
            public List<Exercise> exercises;
            public List<?> group;

            public static class DescBean {
                public String desc_name;
                public String group_sequence;
                public String bb_cid;
                public String desc_detail;
                public String desc_id;
                public String create_time;
                public String day;
            }
        }

        /**
         * Keys are strings taken from the response. Iteration follows HashMap order, not the order
         * of the response.
         */
        public HashMap<String, FormatExercise> formatExercises;
    }
}
