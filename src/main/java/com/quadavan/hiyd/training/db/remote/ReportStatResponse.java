/*
 * Pages per-day training stats for a timeline; getItems hands the statDays list to the timeline
 * base. StatDay and its Record entries share ViewItem, with viewType 1 for a day and 2 for a
 * record, so days and records can sit in one displayed list.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.net.response.TimelineResponse;

import java.io.Serializable;
import java.util.List;

public class ReportStatResponse extends TimelineResponse {
    public List<StatDay> statDays;

    @Override
    public List getItems() {
        // Returns the field itself, which may be null.
        return statDays;
    }

    public static class StatDay extends ViewItem {

        public int calorie;
        public List<Record> records;
        public long trainedTime;
        public int actionsCount;
        public long createTime;


        public static class Record extends ViewItem {
            public int space;
            public int id;
            public long costTime;
            public int type;
            public long calorie;
            public int day;

            public String name;
            public long minute;
            public long createTime;

            public Record() {
                this.viewType = 2;
            }
        }

        public StatDay() {
            this.viewType = 1;
        }
    }

    public static class ViewItem implements Serializable {
        public int viewType;
    }
}
