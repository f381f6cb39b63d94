/*
 * Pages run tracks grouped by month: getItems returns the months, each with its own totals,
 * average pace and tracks, while totalCostTime and totalSpace cover the whole response.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.TimelineResponse;

import java.util.List;

public class RunTrackListResponse extends TimelineResponse {
    public List<Month> list;
    public long totalCostTime;
    public long totalSpace;

    @Override
    public List getItems() {
        return list;
    }

    public static class Month extends BaseEntity {
        public long time;
        public int totalCalorie;
        public int avgPace;
        public int totalSpace;
        public List<Track> tracks;
    }

    public static class Track extends BaseEntity {

        public long createTime;
        public int costTime;
        public int calorie;
        public int space;
        public int pace;
        public int state;
        /**
         * Unlike the stat rows, Track carries its own viewType field instead of extending a
         * ViewItem base.
         */
        public int viewType;
        public String year;
        public String name;
    }
}
