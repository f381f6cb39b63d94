package com.quadavan.library.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.net.response.PageResponse;
import com.quadavan.library.recyclerview.LoadMoreOnScrollListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pages a list: a pull on the PtrFrameLayout (which may be null) or onRefresh() asks the listener
 * for the first page (an empty page token), scrolling to the end of the RecyclerView or
 * loadMore() asks for the page the last reply named, until a reply says there is no more. Replies
 * come back through handleResponse (see ResponsePageCallBack); the first page replaces the items
 * of the data store, later pages are appended.
 */
public class RefreshPtrHelper<T extends PageResponse> {

    protected PtrFrameLayout mPtrFrameLayout;
    protected RecyclerView mRecyclerView;
    protected DataStore mDataStore;
    protected Listener mListener;

    public int currentPage;
    public boolean hasMore = true;
    protected String morePage;

    private boolean autoRefresh = true;
    private boolean loading;
    private boolean refresh;
    private RecyclerView.OnScrollListener scrollListener;

    public RefreshPtrHelper(PtrFrameLayout ptrFrameLayout, RecyclerView recyclerView, DataStore dataStore, Listener listener) {
        mPtrFrameLayout = ptrFrameLayout;
        mRecyclerView = recyclerView;
        mDataStore = dataStore;
        mListener = listener;
    }

    /**
     * Wraps the list's adapter in a WrapAdapter (the screens read it back through getWrapped()),
     * hooks up the pull header and the scroll listener, then loads the first page unless auto
     * refresh is off.
     */
    public void attach() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null && !(adapter instanceof WrapAdapter)) {
            mRecyclerView.setAdapter(new WrapAdapter(adapter));
        }
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return RefreshPtrHelper.this.checkCanDoRefresh(frame, content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    onRefresh();
                }
            });
        }
        scrollListener = new LoadMoreOnScrollListener(new LoadMoreOnScrollListener.Listener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                loadMore();
            }
        });
        mRecyclerView.addOnScrollListener(scrollListener);
        if (autoRefresh) {
            onRefresh();
        }
    }

    protected boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    public void destroy() {
        if (scrollListener != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
        }
        mListener = null;
    }

    /**
     * Loads the first page again.
     */
    public void onRefresh() {
        reset();
        loading = true;
        refresh = true;
        onRefresh(true);
    }

    /**
     * Loads the next page, unless one is loading or the last reply said there is no more.
     */
    public void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        refresh = false;
        onRefresh(false);
    }

    protected void onRefresh(boolean first) {
        if (mListener != null) {
            mListener.onRefresh(first ? "" : morePage, first);
        }
    }

    public void reset() {
        hasMore = true;
        morePage = null;
        currentPage = 0;
    }

    public void handleResponse(T response) {
        if (response != null) {
            hasMore = response.hasMore();
            morePage = response.getMorePage();
            handleItems(response);
        }
    }

    @SuppressWarnings("unchecked")
    public void handleItems(T response) {
        List items = response.getItems();
        mDataStore.setItems(items != null ? items : new ArrayList(), refresh);
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends a load: closes the pull header and shows the content, or, with no items, the empty
     * notice (the offline one when there is no network).
     */
    public void refreshComplete(StatefulLayout statefulLayout) {
        loading = false;
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.refreshComplete();
        }
        if (statefulLayout != null) {
            if (mDataStore.getCount() > 0) {
                statefulLayout.showContent();
            } else if (NetworkUtils.isAvailable()) {
                statefulLayout.showEmpty();
            } else {
                statefulLayout.showOffline();
            }
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Room below the last item; the items still scroll through it.
     */
    public void setPaddingBottom(int paddingBottom) {
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingRight(), paddingBottom);
        mRecyclerView.setClipToPadding(false);
    }

    /**
     * Holds the items of a paged list.
     */
    public interface DataStore<E> {
        void setItems(List<E> items, boolean refresh);

        int getCount();

        void clear();
    }

    public interface Listener {
        /**
         * @param page  the page to load: empty for the first, else what the last reply named
         * @param first whether this loads the first page
         */
        void onRefresh(String page, boolean first);
    }
}
