/*
 * Shows a feed of BaseEntity posts in one of two row styles chosen by mode: 0 builds PostHolderA
 * rows and any other value builds PostHolderB rows. onBindViewHolder hands each item to the
 * holder's bindData. sync and deleteItem update or remove entries by id, and sync handles both
 * PostV2A and PostV2B counts.
 */
package com.quadavan.hiyd.social.v2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.adapter.DeleteItemImp;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.v2.adapter.holder.BasePostHolder;
import com.quadavan.hiyd.social.v2.adapter.holder.PostHolderA;
import com.quadavan.hiyd.social.v2.adapter.holder.PostHolderB;
import com.quadavan.hiyd.social.v2.model.PostV2A;
import com.quadavan.hiyd.social.v2.model.PostV2B;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.recyclerview.OnViewClickListener;

public class DiscoverAdapter extends RefreshAdapter<BaseEntity, BasePostHolder> implements OnViewClickListener, DeleteItemImp {

    int mode;

    /**
     * Call this before the adapter creates rows; the value becomes the view type of every
     * position.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public BasePostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_v2_item_post_list, parent, false);
            PostHolderA holder = new PostHolderA(view, this);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_v2_circle_item_post_list, parent, false);
            PostHolderB holder = new PostHolderB(view);
            return holder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so the whole list uses one holder class and the
        // layout picked in onCreateViewHolder.
        return mode;
    }

    @Override
    public void onBindViewHolder(BasePostHolder holder, int position) {
        // bindData takes the holder's erased type, so an item whose class does not match the
        // holder built for mode raises an exception here. That exception is printed and the row
        // keeps its earlier content.
        try {
            holder.bindData(items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sync(PostDataChangeEvent event) {
        for (int i = 0; i < items.size(); i++) {
            BaseEntity postBean = items.get(i);
            if (postBean.id == event.postId) {
                // Counts live on the concrete post classes, so the entity is cast to whichever of
                // the two it is; any other BaseEntity type still triggers a refresh with no field
                // changed.
                if (postBean instanceof PostV2A) {
                    PostV2A post = (PostV2A) postBean;
                    post.supportCount = event.likeCount;
                    post.commentCount = event.commentCount;
                } else if (postBean instanceof PostV2B) {
                    PostV2B post = (PostV2B) postBean;
                    post.supportCount = event.likeCount;
                    post.commentCount = event.commentCount;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void deleteItem(long id) {
        for (int i = 0; i < items.size(); i++) {
            BaseEntity postBean = items.get(i);
            // The scan does not stop at the first match and goes on through the rest of the list.
            if (id == postBean.id) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    private void onViewClickPostList(View v, int position) {
        if (items == null) {

        }
    }

    @Override
    public void onViewClick(View view, int position) {
        onViewClickPostList(view, position);
    }
}
