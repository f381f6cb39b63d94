/*
 * Page of the user's health reports, delivered as a TimelineResponse.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.net.response.TimelineResponse;

import java.io.Serializable;
import java.util.List;

public class HealthReportMyList extends TimelineResponse {
    public List<Item> list;

    /**
     * Returns the list field itself rather than a copy, or null if the response carried none.
     */
    @Override
    public List getItems() {
        return list;
    }

    public static class Item implements Serializable {
        public long id;
        public long createTime;
        public int score;
        public float bust;
        public float waists;
        public float arm;
        public float thigh;
        public float hips;
        public float iliac;
    }

}
