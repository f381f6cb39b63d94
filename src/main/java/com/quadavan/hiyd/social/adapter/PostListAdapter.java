/*
 * Feeds a RecyclerView of posts from a list filled through setItems, with an optional draft post
 * (postTemp) shown as an extra row at position 0. While the draft exists and is not in SUCCESS
 * state, binding, clicking and removal shift positions by one. postFinish moves the draft to the
 * head of the list once it has a server id. Clicks go through onViewClick, which forwards to
 * DiscoverAdapter and, for the draft's status label, either reopens its text for editing or
 * resends it through rePost. sync and deleteItem patch rows in place, found by post id.
 */
package com.quadavan.hiyd.social.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.adapter.holder.PostListHolder;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.event.PostTempEvent;
import com.quadavan.hiyd.social.model.PostBean;
import com.quadavan.hiyd.social.model.PostTempPref_;
import com.quadavan.hiyd.social.service.PostCreateService_;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.recyclerview.OnViewClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<PostListHolder> implements RefreshPtrHelper.DataStore, OnViewClickListener, DeleteItemImp {

    private ArrayList<PostBean> postList = new ArrayList<>();
    private Activity activity;
    public static final String EXTRA_PHOTO = "photo";
    /**
     * Draft post awaiting upload; no method here gives it a non-null value, so it is assigned from
     * outside the class, and it is cleared by postFinish or by the dialog's negative button.
     */
    public PostBean postTemp;

    /**
     * Number of rows placed ahead of this adapter's rows by the hosting list, subtracted from
     * click positions in onViewClick.
     */
    private int headerViewsCount;

    public PostListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setHeaderViewsCount(int headerViewsCount) {
        this.headerViewsCount = headerViewsCount;
    }

    @Override
    public PostListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the draft row from getItemViewType; the inner ViewHolder overrides
        // binding to show upload status.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_post_list_postemp, parent, false);
            return new ViewHolder(view, this);
        }

        return new PostListHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.social_item_post_list, parent, false),this);
    }





    @Override
    public void onBindViewHolder(PostListHolder holder, int position) {

        // Position 0 belongs to the draft only while it is not sent; list item i then sits at
        // position i+1, so position 2 binds postList.get(1).
        if (postTemp != null && postTemp.postState != PostBean.PostState.SUCCESS) {
            if (position == 0) {
                holder.bindData(postTemp,activity);
            } else
                holder.bindData(postList.get(position - 1),activity);


        } else
            holder.bindData(postList.get(position),activity);

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && postTemp != null)
            return 1;

        return 0;
    }

    @Override
    public int getItemCount() {
        // Counts the draft row whenever postTemp is non-null, e.g. 5 posts plus a draft gives 6.
        return postList == null ? 0 : postList.size() + (postTemp != null ? 1 :0);
    }

    @Override
    public void setItems(List items, boolean isClear) {
        if (postList == null)
            postList = new ArrayList<>();
        if (isClear)
            postList.clear();

        postList.addAll(items);
    }

    @Override
    public int getCount() {
        // Same total as getItemCount, draft row included.
        return postList == null ? 0 : postList.size() + (postTemp != null ? 1 :0);
    }

    /**
     * Copies like and comment counts from the event onto the first post whose id matches, then
     * redraws that row and stops; no row changes when no id matches.
     */
    public void sync(PostDataChangeEvent event) {
        for (int i = 0; i < postList.size(); i++) {
            PostBean postBean = postList.get(i);

            if (postBean.id == event.postId) {
                postBean.supportCount = event.likeCount;
                postBean.commentCount = event.commentCount;
                postBean.support = event.like;

                if (event.comment != null) {
                    if (postBean.comments == null)
                        postBean.comments = new ArrayList<>();

                    // The new comment goes to the front of the list, which is created on demand
                    // when the post had none.
                    postBean.comments.add(0, event.comment.get());
                }

                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void deleteItem(long postId) {
        for (int i = 0; i < postList.size(); i++) {
            PostBean postBean = postList.get(i);

            if (postId == postBean.id) {
                postList.remove(i);
                // Removal is reported at i+1 while an unsent draft holds position 0, matching the
                // shift used in onBindViewHolder.
                notifyItemRemoved(postTemp != null && postTemp.postState != PostBean.PostState.SUCCESS ? i + 1 : i);
            }
        }
    }

    /**
     * Marks the draft sent with the server id, current time and cover, then inserts it as postList
     * item 0. postTemp becomes null either way, and no notify call is made here.
     */
    public void postFinish(long id, String cover) {
        if( postTemp != null) {
            postTemp.id = id;
            postTemp.postState = PostBean.PostState.SUCCESS;
            postTemp.createTime = System.currentTimeMillis();
            postTemp.cover = cover;

            postList.add(0,postTemp);
        }
        postTemp = null;
    }

    @Override
    public void clear() {
        // Leaves postTemp untouched, so a draft row is still counted after clearing.
        if (postList != null)
            postList.clear();
    }

    @Override
    public void onViewClick(View view, int position) {
        // Converts an adapter position to a postList index: minus one for an unsent draft, then
        // minus the header rows. E.g. position 2 with one header and a failed draft gives index 0.
        int index = position;

        if (postTemp != null && postTemp.postState != PostBean.PostState.SUCCESS)
            index -= 1;

        index -= headerViewsCount;

        if (postList == null || postList.isEmpty())
            return;

        // A negative index, such as a click on the draft row itself, falls back to the first post.
        PostBean postBean = postList.get(index >= 0 ? index : 0);
        if (postBean == null)
            return;

        //点击item或者item中的按钮执行的回调
        DiscoverAdapter.onViewClickPostList(activity, view, index, postBean);

        //postTemp 点击事件
        if (view.getId() == R.id.timeTv) {
            // Code -1007 reopens the draft text for editing before sending; any other code resends
            // it unchanged.
            if (postTemp == null)
                return;
            if (postTemp.code == -1007)
                showEditContentDialog(postTemp.content);
            else
                rePost();
        }
    }

    /**
     * Shows the draft's cover and text in a dialog. The positive button stores the edited text on
     * postTemp and calls rePost; the negative button clears the saved draft preferences, drops
     * postTemp and removes row 0. Returns with no dialog when there is no activity or no draft.
     */
    public void showEditContentDialog(String content) {
        if (activity == null)
            return;
        if (postTemp == null)
            return;
        View view = LayoutInflater.from(activity).inflate(R.layout.social_layout_re_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        Glide.with(activity).load("file://" + postTemp.cover).into(imageView);
        editText.setText(content);
        new AlertDialog.Builder(activity).setTitle("编辑文字内容").setView(view).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = String.valueOf(editText.getText());
                postTemp.content = text;
                rePost();
            }
        }).setNegativeButton("不发了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new PostTempPref_(activity).clear();
                postTemp = null;
                // Row 0 is the draft row, so removing it moves every post up one position.
                notifyItemRemoved(0);
            }
        }).show();
    }

    /**
     * Resends the draft through PostCreateService_. A PoiItem is built only when the draft has an
     * address, from its coordinates, city and region; otherwise null is passed. The text is saved
     * to PostTempPref_ before the service starts, then a PostTempEvent is posted. postTemp must be
     * non-null; both callers here check it first.
     */
    public void rePost() {
        PoiItem poiItem = null;
        if (!TextUtils.isEmpty(postTemp.address)) {
            poiItem = new PoiItem(null, new LatLonPoint(postTemp.latitude, postTemp.longitude), postTemp.address, null);
            poiItem.setCityName(postTemp.city);
            poiItem.setProvinceName(postTemp.region);
        }
        new PostTempPref_(activity).edit().content().put(postTemp.content).apply();
        PostCreateService_.intent(activity).post(postTemp.content, postTemp.cover, poiItem, "").start();
        EventBus.getDefault().post(new PostTempEvent());
    }

    public void showMoreOptionDialog() {

    }

    /**
     * Holder for the draft row: reuses PostListHolder's binding, then overwrites the location and
     * time texts with upload status.
     */
    private class ViewHolder extends PostListHolder {
        public ViewHolder(View itemView,OnViewClickListener listener) {
            super(itemView,listener);
        }

        public void bindData(PostBean postBean,Activity activity) {

            super.bindData(postBean,activity);
            // While POSTING the location line shows a sending label and the time is blank; on
            // FAILED it shows a failure label plus the server message when present, and timeTv
            // becomes a clickable retry or edit label with the holder as its listener.
            if (postBean.postState == PostBean.PostState.POSTING) {
                locationTv.setText("发送中...");
                timeTv.setText("");
            } else if (postBean.postState == PostBean.PostState.FAILED) {
                StringBuilder msgBuilder = new StringBuilder("发送失败");
                if (!TextUtils.isEmpty(postBean.msg)) {
                    msgBuilder.append(",").append(postBean.msg);
                }
                locationTv.setText(msgBuilder.toString());
                Context context = itemView.getContext();
                try {
                    // A missing color resource is caught, leaving the text in its current color.
                    locationTv.setTextColor(context.getResources().getColor(R.color.textHighlight));
                } catch (Resources.NotFoundException e) {

                }
                if (postBean.code == -1007) {
                    timeTv.setText("编辑文字");
                } else {
                    timeTv.setText("重试");
                }
                timeTv.setClickable(true);
                timeTv.setOnClickListener(this);

            } else {
                locationTv.setText("");
            }
            // The draft row shows its photo but not as a click target and hides the check-in view;
            // optionLayout is hidden only when commentLayout is non-null.
            photoIv.setVisibility(View.VISIBLE);
            photoIv.setClickable(false);
            checkInTv.setVisibility(View.GONE);
            if (commentLayout != null) {
                commentLayout.setVisibility(View.GONE);
                optionLayout.setVisibility(View.GONE);
            }
        }
    }

}
