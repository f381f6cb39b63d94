/*
 * Stand-in for oushangfeng's PinnedSectionItemDecoration library, which no Maven repository serves.
 * Own code written from the app's calls; it holds only the members the app calls.
 * It pins for real: over the top of the list it draws the header (the nearest item of the pinned
 * view type at or above the first visible item), pushed up by the next header as it scrolls in.
 * It draws no section dividers (the app turns them off).
 */
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final int pinnedViewType;
    private RecyclerView.Adapter adapter;
    private RecyclerView.ViewHolder header;
    private int headerPosition = RecyclerView.NO_POSITION;
    private int headerWidth;

    /** Any change of the list's data may change the header's content: it is bound again. */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            header = null;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            header = null;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            header = null;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            header = null;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            header = null;
        }
    };

    PinnedHeaderItemDecoration(int pinnedViewType) {
        this.pinnedViewType = pinnedViewType;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter current = parent.getAdapter();
        if (current != adapter) {
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(observer);
            }
            adapter = current;
            header = null;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(observer);
            }
        }
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            return;
        }
        while (position >= 0 && adapter.getItemViewType(position) != pinnedViewType) {
            position--;
        }
        if (position < 0) {
            return;
        }
        View view = bindHeader(parent, position);

        int top = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition > position && childPosition < adapter.getItemCount()
                    && adapter.getItemViewType(childPosition) == pinnedViewType) {
                top = Math.min(top, child.getTop() - view.getHeight());
                break;
            }
        }
        int save = c.save();
        c.translate(parent.getPaddingLeft(), top);
        view.draw(c);
        c.restoreToCount(save);
    }

    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, int position) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (header == null || headerPosition != position) {
            header = adapter.createViewHolder(parent, pinnedViewType);
            adapter.bindViewHolder(header, position);
            headerPosition = position;
            headerWidth = -1;
        }
        View view = header.itemView;
        if (headerWidth != width) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headerWidth = width;
        }
        return view;
    }

    public static class Builder {
        private final int pinnedViewType;

        public Builder(int pinnedViewType) {
            this.pinnedViewType = pinnedViewType;
        }

        /** Section dividers are not drawn by this stand-in; the app passes false. */
        public Builder enableDivider(boolean enable) {
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(pinnedViewType);
        }
    }
}
