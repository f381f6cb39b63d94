/*
 * Full detail of one food as parsed from the server reply, with every nested type Serializable so
 * the object and its lists can be serialized whole. One HeatDetail is given per serving unit.
 * Introduce groups list ingredients, and Nutrition groups hold their rows as string arrays.
 */
package com.quadavan.hiyd.diet.db.remote;

import java.io.Serializable;
import java.util.List;

public class FoodDetail implements Serializable{
    public String info_id;
    public String info_name;
    /**
     * A value of 1 makes the detail screen append a tip after the calorie summary.
     */
    public int part_eat;
    public String info_pinyin;
    public String info_icon;
    /**
     * The detail screen builds one tab per entry and reads only the first entry for the headline
     * calories.
     */
    public List<HeatDetail> info_heat_detail;

    public String info_appraisal;
    public String info_advice;

    public String info_group_name;
    public String info_group_id;

    public List<Introduce> info_introduce;//主要原料
    public List<Nutrition> info_nutrition;//营养成分

    public static class HeatDetail implements Serializable{
        public String unit;
        public String info_heat_value;
        public String info_protein;
        public String info_carbohydrate;
        public String info_fat;
        public String img;
    }

    public static class Introduce implements Serializable{
        public String groupName;
        public String intro;
        public List<IntroduceFood> foods;
    }

    public static class IntroduceFood implements Serializable{
        // field names match the keys of the server response
        public String f;
        public String p;
        public String w;
    }

    public static class Nutrition implements Serializable{
        public String groupName;
        /**
         * Each row is kept as the raw String array from the reply, with no fixed length checked
         * here.
         */
        public List<String[]> list;
    }
}
