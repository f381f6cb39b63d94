/*
 * Timeline response whose items are the rank list of circle masters, exposed to RefreshPtrHelper
 * through its DataStore interface.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.response.TimelineResponse;

import java.util.ArrayList;
import java.util.List;

public class CircleMasterResponse extends TimelineResponse implements RefreshPtrHelper.DataStore {

    public ArrayList<CircleMaster> rank;

    @Override
    public List getItems() {
        return rank;
    }

    @Override
    public void setItems(List items, boolean refresh) {

    }

    @Override
    public int getCount() {
        // Reports zero when the rank list is absent, so callers can count without a null check.
        return rank != null ? rank.size() : 0;
    }

    @Override
    public void clear() {

    }

}
