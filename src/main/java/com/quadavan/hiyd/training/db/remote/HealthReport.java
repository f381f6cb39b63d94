/*
 * Body health report made of nested serializable records. baseInfo holds measurements and a score
 * breakdown, while sBody, strongBody and BaseInfo.detail are lists of rows, each row being a list
 * of text pieces paired with an int color.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class HealthReport extends BaseEntity {
    public String report_id;
    public BaseInfo baseInfo;
    public List<List<SBody>> sBody;
    public List<List<StrongBody>> strongBody;

    public static class BaseInfo implements Serializable {

        public String head;
        public float weight;
        public float bodyFatRadio;
        public float bmr;
        public float height;
        public String nick;
        public int gender;
        public int score;
        public float waists;
        public float thigh;
        public float arm;
        public float bust;
        public float hips;
        public float iliac;
        public ScoreInfo scoreInfo;

        /**
         * Has the same row-of-pieces shape as sBody and strongBody, using its own Detail type with
         * identical fields.
         */
        public List<List<Detail>> detail;

        public static class Detail implements Serializable {
            public String text;
            public int color;
        }

        public static class ScoreInfo implements Serializable {
            public float whr;
            public float bustReduce;
            public float whrReduce;
            public float weistsReduce;
            public float bfrReduce;
            public int score;
            public int score2;
        }
    }

    /**
     * StrongBody and SBody have the same two fields but are distinct types, so their lists are not
     * interchangeable.
     */
    public static class StrongBody implements Serializable {
        public String text;
        public int color;
    }

    public static class SBody implements Serializable {
        public String text;
        public int color;
    }
}
