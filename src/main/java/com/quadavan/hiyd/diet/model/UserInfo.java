/*
 * Serializable holder for a user's height, weight, age and sex, with no behaviour.
 */
package com.quadavan.hiyd.diet.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public float height;

    public float weight;

    public int age;

    public int sex;

}
