/*
 * Feeds PostV2B posts from the inherited items list into PostHolderB rows built from the circle
 * post layout. It also keeps that list in step with outside changes: sync copies new like and
 * comment counts into a matching post, and deleteItem drops a post by id.
 */
package com.quadavan.hiyd.social.v2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.adapter.DeleteItemImp;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.v2.adapter.holder.PostHolderB;
import com.quadavan.hiyd.social.v2.model.PostV2B;
import com.quadavan.library.adapter.RefreshAdapter;

public class CirclePostListAdapter extends RefreshAdapter<PostV2B, PostHolderB> implements DeleteItemImp {

    public CirclePostListAdapter() {

    }

    @Override
    public PostHolderB onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while still
        // applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_v2_circle_item_post_list, parent, false);
        PostHolderB holder = new PostHolderB(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PostHolderB holder, int position) {
        holder.bindDataV1(items.get(position));
    }

    public void sync(PostDataChangeEvent event) {
        for (int i = 0; i < items.size(); i++) {
            PostV2B postBean = items.get(i);
            // Only the first post whose id equals event.postId is updated; with no match nothing
            // changes and no refresh is sent.
            if (postBean.id == event.postId) {
                postBean.supportCount = event.likeCount;
                postBean.commentCount = event.commentCount;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void deleteItem(long id) {
        for (int i = 0; i < items.size(); i++) {
            PostV2B postBean = items.get(i);
            if (id == postBean.id) {
                items.remove(i);
                // Reporting the single removed index lets RecyclerView animate just that row, and
                // breaking at once keeps i pointing at the removed slot.
                notifyItemRemoved(i);
                break;
            }
        }
    }
}
