/*
 * Presents headers and wrapped items as one list: positions below the header count are headers,
 * the rest map to the wrapped adapter minus that count. Each header has its own view type, counted
 * up from Integer.MIN_VALUE, which is how create, recycle and attach tell header holders from
 * wrapped ones. Calls reach the wrapped adapter only for its own holders, and the grid span lookup
 * is wrapped when the adapter is attached.
 */
package com.quadavan.library.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puts header views (full width in a grid) before the items of another adapter and reports item
 * clicks with the wrapped adapter's positions, unless the wrapped adapter sets a row's own listener
 * as it binds it. Changes the wrapped adapter announces are passed on, shifted by the headers.
 */
public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i has view type MIN_VALUE + i, so two headers use MIN_VALUE and MIN_VALUE + 1; the
     * wrapped adapter's view types must stay outside this range or its rows would be taken for
     * headers.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter wrapped;
    private final List<View> headers = new ArrayList<>();
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public WrapAdapter(RecyclerView.Adapter adapter) {
        wrapped = adapter;
        // Example: with 2 headers, items inserted at wrapped position 0 are announced at position
        // 2.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getWrapped() {
        return wrapped;
    }

    public void addHeader(View view) {
        headers.add(view);
        // The new header always goes last, at index size - 1, so earlier headers keep their
        // positions and view types.
        notifyItemInserted(headers.size() - 1);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void setOnItemClickListener(RecyclerView recyclerView, OnItemClickListener onItemClickListener) {
        this.recyclerView = recyclerView;
        this.onItemClickListener = onItemClickListener;
    }

    private boolean isHeader(RecyclerView.ViewHolder holder) {
        // Checked by view type, not position, since a holder's position can change while its type
        // can't.
        return holder.getItemViewType() >= HEADER_TYPE && holder.getItemViewType() < HEADER_TYPE + headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? HEADER_TYPE + position : wrapped.getItemViewType(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        return position < headers.size() ? RecyclerView.NO_ID : wrapped.getItemId(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
            // The holder wraps the header view itself, not a copy; header holders are never bound.
            return new RecyclerView.ViewHolder(headers.get(viewType - HEADER_TYPE)) {
            };
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passes no payloads so both bind paths share the header skip and the click wiring.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (position < headers.size()) {
            return;
        }
        // Set before the wrapped adapter binds, so a listener that adapter puts on itemView
        // replaces this one. Rows bound before setOnItemClickListener get it only at their next
        // bind.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, since rows shift after binding; NO_POSITION (-1) and
                    // header positions fail the check and are ignored. Clearing the listener stops
                    // reports even from rows already wired.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition >= headers.size() && onItemClickListener != null) {
                        onItemClickListener.onItemClick(recyclerView, v, adapterPosition - headers.size(),
                                getItemId(adapterPosition), holder);
                    }
                }
            });
        }
        // The wrapped adapter gets its own position; with 2 headers, position 5 binds wrapped row
        // 3.
        wrapped.onBindViewHolder(holder, position - headers.size(), payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Header holders were not made by the wrapped adapter, so it is not told about them.
        if (!isHeader(holder)) {
            wrapped.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!isHeader(holder)) {
            wrapped.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!isHeader(holder)) {
            wrapped.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Read once here, so the GridLayoutManager must be set before this adapter is attached for
        // headers to take the full width.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 2 spans and 1 header, position 0 takes 2 spans and position 3
                    // takes what the old lookup gives row 2.
                    return position < headers.size() ? grid.getSpanCount() : lookup.getSpanSize(position - headers.size());
                }
            });
        }
        // Passed on so the wrapped adapter's own attach and detach hooks still run.
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }
}
