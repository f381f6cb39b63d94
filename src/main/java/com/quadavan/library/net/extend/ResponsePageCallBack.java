/*
 * Routes paged replies to the refresh helper and drives the stateful layout; either may be null,
 * and the matching step then does nothing. With OKHttp.enqueue, onStart runs on the caller's
 * thread before sending, and onFinish runs after success and failure alike, so refreshComplete is
 * always reached.
 */
package com.quadavan.library.net.extend;

import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.response.PageResponse;
import com.quadavan.library.widget.StatefulLayout;

/**
 * Feeds each page to the list helper, which appends or replaces the items and remembers the next
 * page; when the request ends the helper settles the pull header and the layout state.
 */
public abstract class ResponsePageCallBack<T extends PageResponse, U extends RefreshPtrHelper> extends ResponseCallback<T> {
    protected U ptrHelper;
    protected StatefulLayout statefulLayout;

    public ResponsePageCallBack(U ptrHelper, StatefulLayout statefulLayout) {
        this.ptrHelper = ptrHelper;
        this.statefulLayout = statefulLayout;
    }

    /**
     * Progress only over an empty, offline or progress state; shown content stays while loading.
     */
    @Override
    public void onStart() {
        if (statefulLayout != null && statefulLayout.getState() != 0) {
            statefulLayout.showProgress();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(int code, T data) {
        if (ptrHelper != null) {
            // Replies with a non-zero code and no data go to onResponseError, so the helper never
            // sees them.
            ptrHelper.handleResponse(data);
        }
    }

    @Override
    public void onFinish() {
        if (ptrHelper != null) {
            ptrHelper.refreshComplete(statefulLayout);
        }
    }
}
