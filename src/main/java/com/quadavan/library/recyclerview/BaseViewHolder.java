/*
 * Forwards clicks to an optional listener with getAdapterPosition(), which can be NO_POSITION
 * during layout changes. The constructors register no view; a view reports only after it gets
 * setOnClickListener(this).
 */
package com.quadavan.library.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that passes clicks on the views it listens to on to its OnViewClickListener, with its
 * adapter position.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected OnViewClickListener onViewClickListener;

    public BaseViewHolder(View itemView) {
        this(itemView, null);
    }

    public BaseViewHolder(View itemView, OnViewClickListener onViewClickListener) {
        super(itemView);
        this.onViewClickListener = onViewClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onViewClickListener != null) {
            onViewClickListener.onViewClick(v, getAdapterPosition());
        }
    }
}
