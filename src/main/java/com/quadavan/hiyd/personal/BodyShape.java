/*
 * Public-field serializable model for a body-shape record: createDate plus curShape and stdShape.
 * Both carry weight, bodyFatRadio and bmr. StdShape holds one float per body part and a
 * showJoinPlan flag. CurShape adds head and score, and for each body part holds a list of items,
 * each a color int and a text. The nested types carry no logic.
 */
package com.quadavan.hiyd.personal;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class BodyShape extends BaseEntity {

    public static class StdShape implements Serializable {
        public boolean showJoinPlan;
        public int bmr;
        public float weight;
        public float bodyFatRadio;
        public Body body;

        public static class Body implements Serializable {
            public float bust;
            public float arm;
            public float waists;
            public float thigh;
            public float hips;
        }
    }

    public static class CurShape implements Serializable {
        public String head;
        public float weight;
        public float bodyFatRadio;
        public int score;
        public int bmr;
        public Detail detail;

        public static class Detail implements Serializable {
            public List<Item> bust;
            public List<Item> arm;
            public List<Item> waists;
            public List<Item> thigh;
            public List<Item> hips;

            public static class Item implements Serializable {
                public int color;
                public String text;
            }
        }
    }

    public String createDate;
    public CurShape curShape;
    public StdShape stdShape;
}
