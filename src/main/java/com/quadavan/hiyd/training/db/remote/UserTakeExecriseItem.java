package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

/**
 * 用户记录
 */
public class UserTakeExecriseItem extends BaseEntity {

    /**
     * Record of an exercise the user has logged, with its name, type, minutes and calories.
     */
    public String name;//运动名称
    public int type;//运动类型
    public int day;//消耗时间
    public int minute;//运动时间
    public int calorie;//消耗卡路里
}
