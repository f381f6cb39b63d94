/*
 * Holds one training day of a course as private fields with plain getters and setters, plus two
 * public flags and an isTraining test. Almost every value is a string kept as received. link and
 * video_infos are typed Object, so their shape is not fixed here. isTraining is the only derived
 * value, and it is judged from status and name alone.
 */
package com.quadavan.hiyd.bb.resp;

import android.text.TextUtils;

import com.quadavan.library.BaseEntity;

public class Day extends BaseEntity {
    /**
     * Object-typed, so any value is kept without a fixed structure.
     */
    private Object link;
    private String is_finish;
    private String bb_cid;
    /** 第几天 */
    private String day;
    /** 第几周 */
    private String week;
    private String phase;
    private String name;
    /** 原始连接 */
    private String origin_url;
    private String create_time;
    private String status;
    private String video_url;
    /** 封面 */
    private String video_poster;
    private String is_translated;
    private String show;
    private String phase_num;
    private String phase_day;
    /** 小标题 */
    private String day_desc;
    /** 大标题 */
    private String day_summery;
    private Object video_infos;

    /**
     * Public with no accessor; reads 0 until set.
     */
    public int is_Signin;
    /**
     * Plain mutable flag, false until set, kept on the bean so the state travels with the object.
     */
    public boolean expand;

    /**
     * Returns true when status is exactly "0". Otherwise it returns true when name is non-empty
     * and contains 下午. For example, status "1" with name "周二下午" gives true, and status "1" with a
     * null name gives false. "0".equals keeps a null status from throwing, and the isEmpty check
     * guards name.contains.
     */
    public boolean isTraining() {
        if ("0".equals(getStatus())) {
            return true;
        } else if (!TextUtils.isEmpty(name) && name.contains("下午")) {
            return true;
        }
        return false;
    }

    public String getBb_cid() {
        return bb_cid;
    }

    public void setBb_cid(String bb_cid) {
        this.bb_cid = bb_cid;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(String is_finish) {
        this.is_finish = is_finish;
    }

    public String getDay_summery() {
        return day_summery;
    }

    public void setDay_summery(String day_summery) {
        this.day_summery = day_summery;
    }

    public String getDay_desc() {
        return day_desc;
    }

    public void setDay_desc(String day_desc) {
        this.day_desc = day_desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getLink() {
        return link;
    }

    /**
     * Stores any object, including null, without checks.
     */
    public void setLink(Object link) {
        this.link = link;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_poster() {
        return video_poster;
    }

    public void setVideo_poster(String video_poster) {
        this.video_poster = video_poster;
    }

    public Object getVideo_infos() {
        return video_infos;
    }

    public void setVideo_infos(Object video_infos) {
        this.video_infos = video_infos;
    }

    public String getIs_translated() {
        return is_translated;
    }

    public void setIs_translated(String is_translated) {
        this.is_translated = is_translated;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getPhase_num() {
        return phase_num;
    }

    public void setPhase_num(String phase_num) {
        this.phase_num = phase_num;
    }

    public String getPhase_day() {
        return phase_day;
    }

    public void setPhase_day(String phase_day) {
        this.phase_day = phase_day;
    }
}
