/*
 * Declares every key of the user preference store: account id and token, profile fields, body
 * measurements, place and coordinates, training totals, linked social ids and nicknames,
 * notification switches and mall settings. Methods without @DefaultString get a zero or false
 * default in UserPrefs_, which mirrors each key's name and type.
 */
package com.quadavan.hiyd.personal.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UserPrefs {
    long id();
    int guest();


    @DefaultString("")
    String token();

    @DefaultString("")
    String nick();
    @DefaultString("")
    String head();

    int defaultHead();

    @DefaultString("")
    String mobile();
    int mobileType();

    @DefaultString("")
    String mySign();

    int gender();
    int coach();
    long birthday();

    //体检信息
    float height();

    float weight();

    int fatRate();

    int goalId();

    int modeId();

    //胸围
    float bust();
    //腰围
    float waists();
    //髂围
    float iliac();
    //臀围
    float hips();
    //大腿围
    float thigh();
    //手臂围
    float arm();


    @DefaultString("")
    String province();

    @DefaultString("")
    String city();


    int trainedTimesCount();

    int trainedTotalDays();


    long trainedTotalTime();

    @DefaultString("")
    String weiboId();
    @DefaultString("")
    String weixinId();
    @DefaultString("")
    String qqId();

    @DefaultString("")
    String weiboNick();
    @DefaultString("")
    String weixinNick();
    @DefaultString("")
    String qqNick();

    int mentionExt();

    int reciver();

    boolean notifyMessage();

    boolean notifyMessageVoice();

    int firstTimeForDiet();


    /**
     * Stored as float, so coordinates keep roughly seven significant digits.
     */
    float lastLatitude();


    float lastLongitude();

    int mall();
    @DefaultString("")
    String mallName();
    @DefaultString("")
    String mallUrl();

    int agreement();
}
