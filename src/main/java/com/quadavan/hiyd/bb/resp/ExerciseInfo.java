/*
 * Exercise detail response that ExerciseItemBinder parses from its DZDetail request, where
 * video_url is the only field read. The nested beans for training points, other muscles, gender
 * group, explanation pictures and equipment are plain Serializable holders. Each of their id
 * fields is filled by Gson from the JSON key id.
 */
package com.quadavan.hiyd.bb.resp;

import com.google.gson.annotations.SerializedName;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class ExerciseInfo extends BaseEntity {


    /**
     * A null or empty value makes play() return early, and onFinish puts the card back to idle.
     */
    public String video_url;
    public String video_id;
    /**
     * An int, so an absent value reads as 0.
     */
    public int gender;
    public GenderGroupBean gender_group;
    public List<String> tpoints;
    public Object gif;
    public Object muscle_back_img;
    public String category_name;
    public String muscle_pic;
    public String description;
    public Object detail_video_id;
    public String muscle_id;
    public String muscle_name;
    public String status;
    public String name;
    public Object detail_video_url;
    public String category_id;
    public String create_time;
    public List<EquipmentsBean> equipments;
    public List<ExeExplainPicBean> exe_explain_pic;
    public String pic;
    public String created_from;
    public Object extra_equipment_type;
    public String difficulty;


    public String eng_name;
    public Object split_time;
    public String difficulty_name;
    /**
     * Wildcard element type, so items can only be read as untyped values.
     */
    public List<?> definition_group;
    public Object web_fvideo_id;
    public Object group_id;

    public String coach_gender;
    public Object web_mvideo_id;

    public Object muscle_front_img;
    public List<TrainingPointsBean> trainingPoints;

    public List<OtherMusclesBean> otherMuscles;
    public String ext_info;
    public List<String> equipment_ids;

    /**
     * Serializable holder whose idX is filled from the JSON key id.
     */
    public static class TrainingPointsBean implements Serializable {
        @SerializedName("id")
        public String idX;
        public String show_type;
        public String name;
        public String create_time;
    }

    public static class OtherMusclesBean implements Serializable {
        public String muscle_id;
        public String exercise_id;
    }

    public static class GenderGroupBean implements Serializable {
        public boolean male;
        public boolean female;
    }

    public static class ExeExplainPicBean implements Serializable {
        public String url;
        public String desc;
        public String name;
    }

    public static class EquipmentsBean implements Serializable {
        public String equipment_group;
        public String sort_num;
        @SerializedName("id")
        public String idX;
        public String show_type;
        public String name;
        public String create_time;
        public String pic;
    }
}
