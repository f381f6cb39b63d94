package com.quadavan.library.helper;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.net.response.TimelineResponse;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pages a timeline list: the page token is the timeline of the last reply.
 */
public class TimelinePtrHelper extends RefreshPtrHelper<TimelineResponse> {

    public TimelinePtrHelper(PtrFrameLayout ptrFrameLayout, RecyclerView recyclerView, DataStore dataStore, Listener listener) {
        super(ptrFrameLayout, recyclerView, dataStore, listener);
    }
}
