/*
 * Shows post covers as a grid of square images and opens a post's detail screen when one is
 * tapped. Paging code fills it through the DataStore methods setItems, getCount and clear, and
 * deleteItem removes posts by id with a removal notification. Click positions are shifted by
 * headerViewsCount, so the caller must set it to the number of rows shown before the covers.
 */
package com.quadavan.hiyd.social.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.model.PostCoverResult;
import com.quadavan.hiyd.social.v2.PostDetailActivity_;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.recyclerview.BaseViewHolder;
import com.quadavan.library.recyclerview.OnViewClickListener;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PostGridAdapter extends RecyclerView.Adapter implements RefreshPtrHelper.DataStore, OnViewClickListener, DeleteItemImp {
    private Activity activity;
    private ArrayList<PostCoverResult.CoverBean> list = new ArrayList<PostCoverResult.CoverBean>();
    /**
     * The number of rows before the first cover; a click position minus this value is the list
     * index.
     */
    private int headerViewsCount;

    public PostGridAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_post_grid, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Makes each cell a square one third of the screen width, e.g. 360 px on a 1080 px screen,
        // so three fit across.
        params.height = params.width = UIUtils.getScreenWidth(parent.getContext()) / 3;
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder recipeViewHolder = (ViewHolder) holder;
        recipeViewHolder.bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void setItems(List list, boolean isRefresh) {
        if (this.list == null) {
            this.list = new ArrayList<PostCoverResult.CoverBean>();
        }

        if (isRefresh) {
            this.list.clear();
        }

        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void clear() {
        if (list != null) {
            list.clear();
        }
    }

    private class ViewHolder extends BaseViewHolder {
        private ImageView imageView;

        public ViewHolder(View view, OnViewClickListener listener) {
            super(view, listener);
            imageView = (ImageView) view.findViewById(R.id.photoIv);
            // Only the image view is registered for clicks, with the holder itself as listener.
            imageView.setOnClickListener(this);
        }

        public void bindData(PostCoverResult.CoverBean coverBean) {
            Glide.with(imageView).load(coverBean.pic).into(imageView);
        }
    }

    public void setHeaderViewsCount(int headerViewsCount) {
        this.headerViewsCount = headerViewsCount;
    }


    @Override
    public void onViewClick(View v, int position) {
        PostCoverResult.CoverBean coverBean = null;
        try {
            // With one header row, a click at position 4 reads list index 3. An out-of-range index
            // is caught and leaves coverBean null, which ends the click.
            coverBean = list.get(position - headerViewsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (coverBean == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        // The detail screen scales up from the tapped cell's bounds and gets only the post id.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
        Intent intent = new Intent(activity, PostDetailActivity_.class);
        intent.putExtra("postId", coverBean.id);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    public void deleteItem(long postId) {
        // Each cover whose id matches is removed, and its index is reported with
        // notifyItemRemoved.
        for (int i = 0; i < list.size(); i++) {
            if (postId == list.get(i).id) {
                list.remove(i);
                notifyItemRemoved(i);
            }
        }
    }
}
