package com.quadavan.hiyd.diet.base;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.helper.RefreshPtrHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh helper for page-numbered responses; the page counter is advanced before each
 * request and then corrected from the server reply.
 */
public class PagePhpPtrHelper extends RefreshPtrHelper<PagePhpResponse>{

    private int page = 0;

    public PagePhpPtrHelper(PtrFrameLayout ptrFrameLayout, RecyclerView recyclerView, DataStore dataStore, Listener listener) {
        super(ptrFrameLayout, recyclerView, dataStore, listener);
    }

    @Override
    protected void onRefresh(boolean first) {
        if (mListener != null) {
            // Pre-increment means the first request after construction or reset asks for page "1",
            // never "0".
            mListener.onRefresh(String.valueOf(++page), first);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Back to zero so the next refresh requests page 1 again.
        page = 0;
    }

    @Override
    public void handleResponse(PagePhpResponse response) {
        if (response != null) {
            hasMore = response.hasMore();
            // A page of zero or less in the reply is ignored, keeping the locally advanced
            // counter.
            if (response.page > 0) {
                page = response.page;
            }
            // Guards against leaving page at 0 when handleResponse runs before any onRefresh.
            if (page == 0) page = 1;
            currentPage = page;
            handleItems(response);
        }
    }
}
