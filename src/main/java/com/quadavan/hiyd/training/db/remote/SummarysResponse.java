/*
 * Pages period summaries for a timeline: each Summarys entry has time bounds, a sort time, a
 * title, an isCurrent flag and one Summary of days, time, trained times, actions and calories;
 * getItems returns the summarys list.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.net.response.TimelineResponse;

import java.io.Serializable;
import java.util.List;

public class SummarysResponse extends TimelineResponse {


    public int type;
    public List<Summarys> summarys;

    @Override
    public List getItems() {
        return summarys;
    }

    public static class Summarys implements Serializable {
        public long sortTime;
        public long recordTimeline;
        public long recordEndTimeline;
        public int isCurrent;
        public String title;
        public Summary summary;

        public static class Summary implements Serializable {
            public int totalDays;
            public long totalTime;
            public int trainedTimes;
            public int actionsCount;
            public long calorie;
        }
    }

}
