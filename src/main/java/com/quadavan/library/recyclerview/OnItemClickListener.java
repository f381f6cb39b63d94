/*
 * Receives item clicks reported by WrapAdapter, with the row's view, stable id and holder.
 */
package com.quadavan.library.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
    /**
     * @param position the item's position in the wrapped adapter (headers not counted)
     */
    void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder);
}
