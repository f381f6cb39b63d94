/*
 * Data tree for a foods response: the request inputs with figures derived from them, per-nutrient
 * lists of cover foods, an info block with headline details, and a list of random meal plans.
 * Nothing here computes anything except CoverFood's unit fallback, so every value stays as it was
 * received. Most nested types implement Serializable, which lets the random list travel through a
 * fragment argument bundle the way ListFragment_'s builder passes it.
 */
package com.quadavan.hiyd.diet.model;

import android.text.TextUtils;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetFoodsResponse implements Serializable {

    public Args args;

    public CoverFoods coverFoods;

    /**
     * This is declared as ArrayList rather than List, matching the type that ListFragment_'s
     * random argument accepts.
     */
    public ArrayList<Random> random;

    public Info info;

    public static class Info implements Serializable {
        public String message;

        public String suggest;

        /**
         * BannerView.Cover reads these entries: bg_url becomes the banner image, value the large
         * label, and name the text inside the description.
         */
        public List<Detail> detail;

        public static class Detail implements Serializable {
            public String name;

            public String value;

            public String bg_url;

            public String flag;
        }
    }

    public static class CoverFoods implements Serializable {
        public List<CoverFood> calorie;

        public List<CoverFood> protein;

        public List<CoverFood> fat;

        public List<CoverFood> carbohydrate;

        public static class CoverFood implements Serializable {
            public String name;

            public String need;

            public String unit;

            public String need_unit;

            public String img_url;

            /**
             * Falls back to need when need_unit is null or empty: need "200" with need_unit ""
             * gives "200", while need_unit "2 bowls" gives "2 bowls". If the chosen value is null,
             * String.valueOf returns the text "null" rather than null.
             */
            public String getNeedUnit (){
                return String.valueOf(TextUtils.isEmpty(need_unit)?need:need_unit);
            }
        }

    }


    /**
     * The user's inputs (sex, height, weight, age, target) sit beside computed results such as
     * calorie, metabolism and bmi, all as plain fields.
     */
    public static class Args implements Serializable {
        public int sex;

        public float height;

        public float weight;

        public int age;

        public int target;

        public String targetName;

        public int target_weight;
        public int weeks;

        public int plan;
        public int recommendCalorie;
        public double factor;

        public double metabolism;

        public double bmi;

        /**
         * Each nutrient pairs an amount with its calorie figure; the carbohydrate and protein
         * amounts are int while fat is double.
         */
        public int carbohydrate;
        public double carbohydrateCalorie;

        public double fat;
        public double fatCalorie;

        public int protein;
        public double proteinCalorie;

    }

    /**
     * One meal plan with five meal slots, where each MealType holds one Food for each of six food
     * categories.
     */
    public static class Random implements Serializable {
        public MealType breakfast;
        public MealType lunch;
        public MealType dinner;
        public MealType teatime;
        public MealType latesnack;

        public static class MealType implements Serializable {
            public Food meat;
            public Food vegetables;
            public Food staple;
            public Food nut;
            public Food dairy;
            public Food fruit;
            /**
             * Unlike its enclosing types, Food extends BaseEntity instead of implementing
             * Serializable directly.
             */
            public static class Food extends BaseEntity {
                public String name;
                public String py;

                public int weight;
                public String weight_unit;

                public double calorie;
                public double carbohydrate;
                public double protein;
                public double fat;

                public double need;
                public String need_unit;

                public String unit;

                public InfoDetail info_detail;

                public boolean end;

                /**
                 * The measure and weight details are kept as strings, apart from heat_value, which
                 * is an int.
                 */
                public static class InfoDetail implements Serializable {
                    public String info_id;
                    public String measure_value;
                    public String measure_unit;
                    public String measure_detail;

                    public String weight_value;
                    public String weight_unit;

                    public int heat_value;
                    public String img_url;
                }
            }
        }
    }

}
