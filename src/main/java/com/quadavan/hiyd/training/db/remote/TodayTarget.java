/*
 * Describes one target for today: name, value, text and calorie amount.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;

public class TodayTarget implements Serializable{
    public String name;
    public int value;
    public String text;
    public int calorie;
}
