/*
 * Lists PostV2A posts with PostHolderA rows inflated from the post list layout, passing the
 * adapter itself as the rows' OnViewClickListener. sync copies changed like and comment counts
 * into the matching post, and deleteItem removes the first post with a given id.
 */
package com.quadavan.hiyd.social.v2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.adapter.DeleteItemImp;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.v2.adapter.holder.PostHolderA;
import com.quadavan.hiyd.social.v2.model.PostV2A;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.recyclerview.OnViewClickListener;

public class PostListAdapterV2 extends RefreshAdapter<PostV2A, PostHolderA> implements OnViewClickListener, DeleteItemImp {

    @Override
    public PostHolderA onCreateViewHolder(ViewGroup parent, int viewType) {
        PostHolderA holder = new PostHolderA(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.social_v2_item_post_list, parent, false), this);
        return holder;
    }

    @Override
    public void onBindViewHolder(PostHolderA holder, int position) {
        // PostHolderA.bindData also resets the row's click listener, so a recycled row opens the
        // post it now shows.
        holder.bindData(items.get(position));
    }

    public void sync(PostDataChangeEvent event) {
        for (int i = 0; i < items.size(); i++) {
            PostV2A postBean = items.get(i);
            if (postBean.id == event.postId) {
                postBean.supportCount = event.likeCount;
                postBean.commentCount = event.commentCount;
                // Rebinds every visible row. The loop ends at the first post with the event's id,
                // and with no match nothing is refreshed.
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void deleteItem(long id) {
        for (int i = 0; i < items.size(); i++) {
            PostV2A postBean = items.get(i);
            if (id == postBean.id) {
                items.remove(i);
                // notifyItemRemoved after the list change lets RecyclerView animate only that row,
                // and breaking right away keeps i valid.
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    public void onViewClick(View view, int position) {
        if (items == null || items.isEmpty()) {
            return;
        }
        PostV2A postBean = items.get(position);
        if (postBean == null) {
            return;
        }
    }
}
