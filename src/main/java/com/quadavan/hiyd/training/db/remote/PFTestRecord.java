/*
 * A user's fitness test history: records holding each total score and its time, plus a picture, a
 * timeline value and a next value.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class PFTestRecord extends BaseEntity {

    public List<PFTestRecordSub> records;
    public String pic;
    public long timeline;
    public int next;

    public static class PFTestRecordSub extends BaseEntity {
        public float totalScore;
        public long time;
    }

}
