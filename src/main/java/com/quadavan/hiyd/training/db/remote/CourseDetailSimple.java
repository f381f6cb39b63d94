/*
 * A lighter course detail with its own nested day, group and exercise types, distinct from those
 * used by CourseDetail. Name and course picture follow HiApplication.USER_GENDER, while exercise
 * video and picture follow HiApplication.COACH_GENDER. Each getter falls back to the other variant
 * when the preferred one is empty.
 */
package com.quadavan.hiyd.training.db.remote;

import android.text.TextUtils;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class CourseDetailSimple extends BaseEntity {
    public List<TrainningPoints> trainingPoints;
    public List<Equipments> equipments;

    public String name;

    public String pic;
    public String description;

    public String fname;
    public String fpic;

    public int difficulty;
    public int dayMinute;

    public int days;

    public int calorie;

    public List<CourseDay> courseDays;

    public int pioneer;

    public static class CourseDay implements Serializable {
        public DayInfo dayInfo;
        public List<ExerciseGroup> exerciseGroups;
    }

    public static class ExerciseGroup extends BaseEntity {
        public List<Exercise> exercises;
        public String name;
        public int type; //1 视频动作，2 组间休息
        public int gap;
        public String id;

        public int exerciseType;

        public int pergroup;


        public int _changed;

        public int _localOwnDay;//当前组的所在的天

        public int actionIndex;//当前动作 数组下标

        /**
         * Only the first exercise of a group is used. A null or empty list gives null.
         */
        public Exercise getExercise() {
            if (exercises == null || exercises.isEmpty()) {
                return null;
            }

            return exercises.get(0);
        }

        /**
         * For exerciseType 1 with an exercise present, the count is scaled by splitType + 1, so
         * pergroup 10 with splitType 1 gives 20. Every other case returns the raw pergroup.
         */
        public int getPergroup() {
            if (exerciseType == 1) {
                Exercise ec = getExercise();
                if (ec != null) {
                    return pergroup * (ec.splitType+1);
                }
            }

            return pergroup;
        }
    }

    public static class Exercise extends BaseEntity {
        public String mvideo;

        public String mpic;

        public String fvideo;
        public String fpic;

        public int splitType;

        /**
         * Builds a new FileInfo on every call, holding the resolved video URL and file type 5.
         */
        public FileInfo getVideoFile() {
            FileInfo videoFile = new FileInfo();
            videoFile.url = getVideo();
            videoFile.fileType = 5;
            return videoFile;
        }


        /**
         * Selects by COACH_GENDER, not USER_GENDER, and falls back to the other video when the
         * chosen one is empty. A null result is turned into "", so callers never get null.
         */
        String getVideo() {
            String video = HiApplication.COACH_GENDER == 2 ? fvideo : mvideo;

            if (TextUtils.isEmpty(video)) {
                video = TextUtils.isEmpty(this.fvideo) ? mvideo : fvideo;
            }

            return  video == null ? "" : video;
        }

        /**
         * Uses the same coach-based selection as getVideo, but without the null-to-empty
         * conversion, so it may return null.
         */
        public String getPic() {
            String pic = HiApplication.COACH_GENDER == 2 ? fpic : mpic;

            if (TextUtils.isEmpty(pic)) {
                pic = TextUtils.isEmpty(this.fpic) ? mpic : fpic;
            }

            return pic;
        }


    }

    public String getDifficultyDesc() {
        return "H"+difficulty;
    }

    public String getName() {
        String n = HiApplication.USER_GENDER == 2 ? fname : name;

        if (TextUtils.isEmpty(n)) {
            if (TextUtils.isEmpty(this.fname)) {
                n = name;
            } else {
                n = fname;
            }

        }


        return n;
    }

    /**
     * Unlike the CourseDetail version, this joins every equipment name with no three-name limit.
     * The literal single-name case still becomes "".
     */
    public String getEquipmentsStr() {
        if(equipments == null || equipments.isEmpty()) {
            return "";
        }

        StringBuilder es = new StringBuilder();
        for (int i = 0; i < equipments.size(); i++) {
            if(i > 0) {
                es.append("、");
            }
            es.append(equipments.get(i).name);
        }

        String s = es.toString();

        if ("无器械".equals(s)) {
            s = "";
        }

        return s;
    }

    /**
     * Joins all training point names with "、". A null or empty list gives "".
     */
    public String getTrainningPointsStr() {
        if(trainingPoints == null || trainingPoints.isEmpty()) {
            return "";
        }

        StringBuilder es = new StringBuilder();
        for (int i = 0; i < trainingPoints.size(); i++) {
            if(i > 0) {
                es.append("、");
            }
            es.append(trainingPoints.get(i).name);
        }

        return es.toString();
    }

    /**
     * Uses the same USER_GENDER-based selection and fallback as getName, over fpic and pic.
     */
    public String getPic() {
        String n = HiApplication.USER_GENDER == 2 ? fpic : pic;

        if (TextUtils.isEmpty(n)) {
            n = TextUtils.isEmpty(this.fpic) ? pic : fpic;
        }

        return n;
    }

}
