/*
 * Holds one exercise entry as public fields read directly. ExerciseItemBinder uses cn_name for the
 * card title, description for its text, beginning_img for the cover and exercise_id for the detail
 * request. exerciseList nests further Exercise objects, which the binder copies into a list for
 * ExerciseActivity_. InfoBean describes a detail record and maps its id key through Gson.
 */
package com.quadavan.hiyd.bb.resp;

import com.google.gson.annotations.SerializedName;
import com.quadavan.library.BaseEntity;

import java.util.List;

public class Exercise extends BaseEntity {


    public String bb_cid;
    public String day;
    public String sequence;
    public String group_id;
    public String create_time;
    public String group_sequence;
    public String sort;
    public String workout_name;
    public String exercise_name;
    public String exercise_id;
    public String workout_id;
    public String new_workout_type;
    public String new_workout_name;
    public String beginning_img;
    public String ending_img;
    public String cn_name;
    public String exercise_video;
    public String desc_id;
    public String is_new;
    public String is_finish;
    public String description;
    public String is_recrawed;
    public String workout_type;
    public String name;
    public String is_translated;
    public String info;
    public String new_sequence;
    public Object link;
    /**
     * May be null or empty; the binder opens the exercise pager only when it has entries.
     */
    public List<Exercise> exerciseList;

    public static class InfoBean {
        public String m_split_time;
        /**
         * Gson fills idX from the JSON key id.
         */
        @SerializedName("id")
        public String idX;
        /**
         * Object-typed fields take whichever JSON value appears, with no fixed type.
         */
        public Object m_gif;
        public String m_pic;
        public Object mdetail_video_id;
        public String muscle_id;
        public String status;
        public Object breath;
        public Object audio_id;
        public String coach_gender;
        public String ext_info;
        public Object qa;
        public String f_split_time;
        public String f_pic;
        public String is_replaced;
        public Object f_gif;
        public String name;
        public Object m_back_img;
        public Object extra_equipment_type;
        public Object f_front_img;
        public Object f_back_img;
        public Object step;
        public String fvideo_id;
        public String difficulty;
        public Object comment_ids;
        public Object feel;
        public Object fdetail_video_id;
        public String created_from;
        public String bb_origin_url;
        public String category_id;
        public String eng_name;
        public String create_time;
        public Object group_id;
        public Object web_fvideo_id;
        public String split_type;
        public String description;
        public Object web_mvideo_id;
        public String mvideo_id;
        public Object m_front_img;
    }
}
