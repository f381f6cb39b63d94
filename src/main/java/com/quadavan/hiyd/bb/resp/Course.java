/*
 * Holds a course record as private fields behind plain getters and setters that store and return
 * values unchanged. Nothing is checked, and nothing is derived or defaulted beyond Java's own
 * defaults. Most values, including counts such as weeks, days, rating and join_num, are strings,
 * so callers parse them and must cope with null or non-numeric text. The three int fields,
 * avg_day, join_status and join_currentIndex, read 0 until set.
 */
package com.quadavan.hiyd.bb.resp;

import com.quadavan.library.BaseEntity;

public class Course extends BaseEntity {
    /**
     * tid and bb_cid are separate id strings; neither is checked for format or presence.
     */
    private String tid;
    private String bb_cid;
    private String name;
    private String bg_img;
    private String bg_img_m;
    private String cover;
    private String overview;//概述
    private String description;//简要描述
    private String difficulty;//难度
    /**
     * A count held as text: for example, "12" must be parsed before any arithmetic, and a missing
     * value stays null.
     */
    private String weeks;
    private String days;
    private String orgin_url;
    private String status;
    private String target_id;
    /**
     * Kept as text exactly as given, with no numeric range enforced.
     */
    private String rating;
    private String week_days;
    /**
     * equipment_ids, targets and equipments are single strings, not lists, so any splitting is
     * left to callers.
     */
    private String equipment_ids;
    private String tpoints;//训练标签累
    private String targets;
    private String equipments;
    private String trainingPoints;
    /** 难度等级 */
    private String difficulty_name;
    /**
     * An int, so a missing value reads as 0 rather than null.
     */
    private int avg_day;
    private String url;
    private String join_num;

    /**
     * Reads 0 until setJoin_status is called; this class gives the values no meaning.
     */
    private int join_status;

    /**
     * Starts at 0 and changes only through its setter.
     */
    private int join_currentIndex;

    public int getJoin_currentIndex() {
        return join_currentIndex;
    }

    public void setJoin_currentIndex(int join_currentIndex) {
        this.join_currentIndex = join_currentIndex;
    }

    public String getTid() {
        return tid;
    }

    /**
     * Setters accept null and overwrite the old value without comparing it.
     */
    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getBb_cid() {
        return bb_cid;
    }

    public void setBb_cid(String bb_cid) {
        this.bb_cid = bb_cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public String getBg_img_m() {
        return bg_img_m;
    }

    public void setBg_img_m(String bg_img_m) {
        this.bg_img_m = bg_img_m;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getOrgin_url() {
        return orgin_url;
    }

    public void setOrgin_url(String orgin_url) {
        this.orgin_url = orgin_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getWeek_days() {
        return week_days;
    }

    public void setWeek_days(String week_days) {
        this.week_days = week_days;
    }

    public String getEquipment_ids() {
        return equipment_ids;
    }

    public void setEquipment_ids(String equipment_ids) {
        this.equipment_ids = equipment_ids;
    }

    public String getTpoints() {
        return tpoints;
    }

    public void setTpoints(String tpoints) {
        this.tpoints = tpoints;
    }

    public String getTargets() {
        return targets;
    }

    public void setTargets(String targets) {
        this.targets = targets;
    }

    public String getEquipments() {
        return equipments;
    }

    public void setEquipments(String equipments) {
        this.equipments = equipments;
    }

    public String getTrainingPoints() {
        return trainingPoints;
    }

    public void setTrainingPoints(String trainingPoints) {
        this.trainingPoints = trainingPoints;
    }

    public String getDifficulty_name() {
        return difficulty_name;
    }

    public void setDifficulty_name(String difficulty_name) {
        this.difficulty_name = difficulty_name;
    }

    public int getAvg_day() {
        return avg_day;
    }

    public void setAvg_day(int avg_day) {
        this.avg_day = avg_day;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJoin_num() {
        return join_num;
    }

    public void setJoin_num(String join_num) {
        this.join_num = join_num;
    }

    public int getJoin_status() {
        return join_status;
    }

    public void setJoin_status(int join_status) {
        this.join_status = join_status;
    }
}
