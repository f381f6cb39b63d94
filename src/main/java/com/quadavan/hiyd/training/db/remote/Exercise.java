/*
 * Describes one exercise whose media fields come in m- and f-prefixed variants. The getters pick a
 * variant from the static CourseDetail._gender, which all exercises share, so changing that value
 * switches every exercise at once. A value of 2 selects the f variant and anything else selects
 * the m variant. When the chosen variant is null, the getters fall back to the f field and then to
 * the m field, so they return null only if both are null.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class Exercise extends BaseEntity {

    public int groupId;
    public String name;
    public Category category;
    public int splitType;
    public int difficulty;
    public String step;
    public String description;
    public List<String> mainPoints;
    public String fpic;
    public String mpic;
    public String pic;
    public long msplitTime;
    public long fsplitTime;
    public int coachGender;
    public String feel;
    public String breath;
    public List<FileInfo> mExplainPics;
    public List<FileInfo> fExplainPics;
    public List<FileInfo> descriptionPics;
    public FileInfo mVideoFile;
    public FileInfo fVideoFile;
    public FileInfo mDetailVideo;
    public FileInfo fDetailVideo;
    public Muscle muscle;
    public Muscle otherMuscle;
    public List<Equipments> equipments;
    public List<TrainningPoints> trainningPoints;//练习要点
    public MusclePic musclePic;//肌肉用力情况
    public FileInfo audio;//音频
    public String qa;


    public FileInfo getDetailVideoFile() {
        FileInfo info;
        if (CourseDetail._gender == 2)
            info = fDetailVideo;
        else
            info = mDetailVideo;
        // The fallback order is f then m whatever the gender, so with _gender 2 and a null f field
        // this checks f again before taking m.
        if (info == null)
            info = fDetailVideo;
        if (info == null)
            info = mDetailVideo;
        return info;
    }
    public FileInfo getVideoFile() {
        FileInfo info;
        if (CourseDetail._gender == 2)
            info = fVideoFile;
        else
            info = mVideoFile;
        if (info == null)
            info = fVideoFile;
        if (info == null)
            info = mVideoFile;
        return info;
    }

    public String getPic() {
        String info;
        if (CourseDetail._gender == 2)
            info = fpic;
        else
            info = mpic;
        if (info == null)
            info = fpic;
        if (info == null)
            info = mpic;
        return info;
    }

    public List<FileInfo> getExplainPics() {
        List<FileInfo> infos;
        if (CourseDetail._gender == 2)
            infos = fExplainPics;
        else
            infos = mExplainPics;
        if (infos == null)
            infos = fExplainPics;
        if (infos == null)
            infos = mExplainPics;
        return infos;
    }

    /**
     * Unlike the other getters this has no fallback: with _gender 2 and fsplitTime 0 it returns 0.
     */
    public long getSplitTime() {
        return CourseDetail._gender == 2 ? fsplitTime : msplitTime;
    }
}
