/*
 * Plain Serializable holder with public fields and no constructor or logic, so every field starts
 * at the Java default of 0, 0f or null until it is set. Because it is Serializable, a User can go
 * into an Intent or Bundle extra as a whole.
 */
package com.quadavan.hiyd.welcome.model;

import java.io.Serializable;

/**
 * The signed-in account as the auth calls return it; AuthApi.saveUserPrefs copies every field
 * into UserPrefs, so the field types follow the prefs.
 */
public class User implements Serializable {

    public long id;

    public int guest;

    public String nick;

    public String head;

    public int defaultHead;

    public int gender;

    public long birthday;

    public String introduction;

    public String inRegion;

    public String inCity;

    public String mobile;

    public int mobileType;

    public float height;

    public float weight;

    public int fatRate;

    public int goalId;

    public int modeId;

    public int trainedTimesCount;

    public int trainedTotalDays;

    public long trainedTotalTime;

    public String weiboId;

    public String weiboNick;

    public String weixinId;

    public String weixinNick;

    public String qqId;

    public String qqNick;
}
