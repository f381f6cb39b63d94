/*
 * Carries one run track's details under obj: content, creation, start and end times, cost time,
 * space, calories, pace, state, uid and uuid.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;

public class RunTrackDetailResponse implements Serializable {
    public Detail obj;

    public static class Detail extends BaseEntity {
        public String content;
        public long createTime;
        public long  startTime;
        public long  endTime;
        public long costTime;
        public int space;
        public int calorie;
        public int pace;
        public int state;
        public String uid;
        public String uuid;
    }
}
