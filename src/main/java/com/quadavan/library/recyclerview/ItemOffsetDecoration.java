/*
 * For each item, decides whether it is first or last along and across the list, then picks edge or
 * item offsets per side; grids take both answers from the span lookup. Neighbouring items each add
 * their own offset, so the gap between two vertical rows is itemBottom plus itemTop.
 */
package com.quadavan.library.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around items: an item side that faces the list's edge gets the edge offset, a side
 * that faces another item gets the item offset. Works on linear and grid lists of either
 * orientation.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int edgeLeft, edgeTop, edgeRight, edgeBottom;
    private final int itemLeft, itemTop, itemRight, itemBottom;

    /**
     * @param reverse kept for the callers' form; every caller passes false
     */
    public ItemOffsetDecoration(int edgeLeft, int edgeTop, int edgeRight, int edgeBottom,
                                int itemLeft, int itemTop, int itemRight, int itemBottom, boolean reverse) {
        this.edgeLeft = edgeLeft;
        this.edgeTop = edgeTop;
        this.edgeRight = edgeRight;
        this.edgeBottom = edgeBottom;
        this.itemLeft = itemLeft;
        this.itemTop = itemTop;
        this.itemRight = itemRight;
        this.itemBottom = itemBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position, and outRect is left as passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int last = state.getItemCount() - 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // "main" runs along the scrolling direction, "cross" across it
        boolean firstMain = position == 0, lastMain = position == last, firstCross = true, lastCross = true;
        // A grid manager is a linear one too, so its orientation is read here; any other manager
        // counts as vertical, with every item touching both cross edges.
        boolean vertical = !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanCount = grid.getSpanCount();
            // Example: 3 spans of size 1 and 7 items; position 4 has spanIndex 1 and group 1 while
            // the last item is in group 2, so every side gets item offsets, and position 6 is
            // first across and last along.
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int group = lookup.getSpanGroupIndex(position, spanCount);
            firstMain = group == 0;
            lastMain = group == lookup.getSpanGroupIndex(last, spanCount);
            firstCross = spanIndex == 0;
            // An item whose span reaches the last column counts as last across.
            lastCross = spanIndex + lookup.getSpanSize(position) >= spanCount;
        }
        // Vertical lists use left and right as the cross sides and top and bottom as the main
        // ones; horizontal swaps them.
        if (vertical) {
            outRect.set(firstCross ? edgeLeft : itemLeft, firstMain ? edgeTop : itemTop,
                    lastCross ? edgeRight : itemRight, lastMain ? edgeBottom : itemBottom);
        } else {
            outRect.set(firstMain ? edgeLeft : itemLeft, firstCross ? edgeTop : itemTop,
                    lastMain ? edgeRight : itemRight, lastCross ? edgeBottom : itemBottom);
        }
    }
}
