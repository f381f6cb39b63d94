/*
 * A group of alternative exercises with one active exercise: the server's mainExerciseId, unless a
 * nonzero customMainExerciseId overrides it. The lookup and repetition getters all resolve through
 * that effective id.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;
import java.util.List;

public class ExerciseGroup implements Serializable {
    public int exerciseType;
    public String id;
    public long mainExerciseId;
    public int pergroup;
    public int gap;
    public String name;
    public long[] exerciseIds;
    public int type;//1 体验课
    /**
     * Set by CourseExtInfo to 1 when the custom id differs from mainExerciseId, and to 0
     * otherwise.
     */
    public int _changed;
    public long customMainExerciseId;

    public int actionIndex; //动作id

    public List<Comment> comments;

    public List<Exercise> exercises;

    public int _gender;
    public Object _extraObject;
    public Object _extraObject2;//体验课
    public int _localOwnDay;//体验课
    public int _groupNo; // 体验课选择动作 答案 顺序
    public int _groupCount; // 体验课选择动作 所有题目
    public int commentTime;//第一条批注时间
    public FileInfo commentFile; //第一条批注时间对应文件


    public Exercise getExercise() {
        if (exercises != null) {
            for (Exercise exercise : exercises) {
                if (exercise.id == getMainExerciseId())
                    return exercise;
            }
        }
        return null;
    }


    /**
     * Returns the first exercise in list order that matches the effective id or, when difficulty
     * is nonzero, has that difficulty, so an earlier difficulty match wins over a later id match.
     */
    public Exercise getExercise(int difficulty) {
        if (exercises != null) {
            for (Exercise exercise : exercises) {
                if (exercise.id == getMainExerciseId())
                    return exercise;
                else if(difficulty != 0 && exercise.difficulty == difficulty)
                    return exercise;
            }
        }
        return null;
    }

    public long getMainExerciseId() {
        return customMainExerciseId == 0 ? mainExerciseId : customMainExerciseId;
    }

    public int getPergroup() {
        Exercise exercise;

        if (exerciseType == 1 && (exercise = getExercise()) != null) {
            // For exerciseType 1 the count scales with splitType: pergroup 10 and splitType 1 give
            // 20.
            return pergroup * (exercise.splitType + 1);
        }
        return pergroup;
    }

    public static class Comment implements Serializable {
        public int commentTime;
        public long audioFileId;
        public FileInfo fileInfo;
    }

}
