/*
 * Common base for the post detail row holders. Each subclass binds one PostItem subtype through
 * bind, so a holder is called with its matching item.
 */
package com.quadavan.hiyd.social.v2.vh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.social.v2.model.PostItem;

public abstract class PostItemBaseViewHolder<T extends PostItem> extends RecyclerView.ViewHolder {

    public PostItemBaseViewHolder(View itemView) {
        super(itemView);
    }

    abstract public void bind(T item);
}
