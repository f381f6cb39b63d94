/*
 * Stand-in for eyeem's recyclerviewtools library, which no Maven repository serves.
 * Own code written from the app's calls; it holds only the members the app calls.
 * It shows the wrapped adapter's items as they are and reports a click on an item view to the
 * listener set for the list.
 */
package com.eyeem.recyclerviewtools.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eyeem.recyclerviewtools.OnItemClickListener;

public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;
    private RecyclerView parent;
    private OnItemClickListener listener;

    @SuppressWarnings("unchecked")
    public WrapAdapter(RecyclerView.Adapter adapter) {
        wrapped = adapter;
    }

    public void setOnItemClickListener(RecyclerView recyclerView, OnItemClickListener onItemClickListener) {
        parent = recyclerView;
        listener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        final RecyclerView.ViewHolder holder = wrapped.onCreateViewHolder(parentView, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(parent, v, position, getItemId(position), holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }
}
