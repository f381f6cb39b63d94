/*
 * Stand-in for eyeem's recyclerviewtools library, which no Maven repository serves.
 * Own code written from the app's calls; it holds only the members the app calls.
 */
package com.eyeem.recyclerviewtools;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder);
}
