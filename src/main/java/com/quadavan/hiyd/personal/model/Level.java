/*
 * Serializable holder of a level number and its experience figures: min, current and next.
 */
package com.quadavan.hiyd.personal.model;

import java.io.Serializable;

public class Level implements Serializable {
    public int lv;
    public int min;
    public int current;//经验值
    public int next;//下一等级经验值

}
