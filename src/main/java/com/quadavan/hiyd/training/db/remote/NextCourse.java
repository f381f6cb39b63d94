/*
 * Entity describing a next course: difficulty, total file sizes overall and per variant, and
 * training time.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class NextCourse extends BaseEntity {
    public int difficulty;
    public int pioneer;
    public long totalFileSize;
    public long mTotalFileSize;
    public long fTotalFileSize;
    public long trainingTime;
}
