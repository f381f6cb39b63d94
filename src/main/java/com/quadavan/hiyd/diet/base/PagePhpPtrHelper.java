package com.quadavan.hiyd.diet.base;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.helper.RefreshPtrHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh helper for page-numbered responses; each request asks for the next page and the
 * page counter is advanced only once a reply comes.
 */
public class PagePhpPtrHelper extends RefreshPtrHelper<PagePhpResponse>{

    private int page = 0;

    public PagePhpPtrHelper(PtrFrameLayout ptrFrameLayout, RecyclerView recyclerView, DataStore dataStore, Listener listener) {
        super(ptrFrameLayout, recyclerView, dataStore, listener);
    }

    @Override
    protected void onRefresh(boolean first) {
        if (mListener != null) {
            // Requesting page + 1 means the first request after construction or reset asks for page "1",
            // never "0".
            mListener.onRefresh(String.valueOf(page + 1), first);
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
            // A page of zero or less in the reply is ignored, and the counter is advanced
            // locally instead.
            if (response.page > 0) {
                page = response.page;
            } else {
                page++;
            }
            currentPage = page;
            handleItems(response);
        }
    }
}
