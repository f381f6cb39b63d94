/*
 * Serializable response holding the user's body figures plus a target choice and a factor choice.
 * Target and Factor share one shape: a name, a selected value, a must flag and a list of tags.
 * Factor's selected value and tag values are float, while Target's are int.
 */
package com.quadavan.hiyd.diet.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoResponse implements Serializable {

    public float weight;

    public float height;

    public int sex;

    public int age;

    public Target target;

    public Factor factor;

    public static class Target implements Serializable {
        public String name;

        public int selected;

        public int must;

        public ArrayList<TargetTag> tags;

    }

    public static class TargetTag implements Serializable {
        public String name;

        public int value;
    }


    public static class Factor implements Serializable {
        public String name;

        public float selected;

        public int must;

        public ArrayList<FactorTag> tags;
    }

    public static class FactorTag implements Serializable {
        public String name;

        public float value;
    }
}
