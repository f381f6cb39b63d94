/*
 * Subclasses find their views in initView and fill them in toView. bind is the adapter's entry
 * point and runs again each time the holder is given a row.
 */
package com.quadavan.hiyd.training.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a BaseListAdapter row. initView runs once when the holder is made; bind keeps the row's
 * value in itemValue and shows it through toView.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public T itemValue;
    public int parentPosition;

    public BaseViewHolder(Context context, int layoutRes, ViewGroup container) {
        this(LayoutInflater.from(context).inflate(layoutRes, container, false));
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        // initView runs from this constructor, before any field initialisers of a subclass have
        // run, so it must not rely on them.
        initView();
    }

    public abstract void initView();

    public abstract void toView(T itemValue);

    public void bind(T itemValue) {
        // The value is stored before toView so that click handlers can read the row's current
        // value.
        this.itemValue = itemValue;
        toView(itemValue);
    }

    public Context getActivity() {
        // Returns the context the row view was inflated with.
        return itemView.getContext();
    }

    @Override
    public void onClick(View v) {
    }

    public void onDestroy() {
    }
}
