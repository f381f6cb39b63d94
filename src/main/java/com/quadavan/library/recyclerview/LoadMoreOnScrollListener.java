/*
 * Fires on every scroll that keeps the last position on screen, so the listener must ignore calls
 * while a load is running.
 */
package com.quadavan.library.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls the listener on each scroll that shows the last item of a linear or grid list.
 */
public class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {
    private final Listener listener;

    public LoadMoreOnScrollListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // RecyclerView sends zero deltas after a layout; skipping them keeps a fresh layout from
        // starting a load.
        if (dx == 0 && dy == 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grids match too, since GridLayoutManager extends LinearLayoutManager; other managers
        // never trigger.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            listener.onLoadMore(recyclerView);
        }
    }

    public interface Listener {
        void onLoadMore(RecyclerView recyclerView);
    }
}
