/*
 * Shows a list of users, each row with a circular avatar, a nickname and a follow toggle, using
 * the items held by the RefreshAdapter base. Tapping a row opens that user's detail screen.
 * Tapping the toggle posts a follow or cancel-follow request, chosen by the user's current
 * following value. On success the row's label and the stored value flip, and a FollowChangeEvent
 * carrying +1 or -1 and the user id is posted on the default EventBus for listeners elsewhere.
 * Subclasses can add per-row behaviour through onMasterHolderBind.
 */
package com.quadavan.hiyd.social.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.adapter.holder.MasterHolder;
import com.quadavan.hiyd.social.event.FollowChangeEvent;
import com.quadavan.hiyd.social.model.UserSearchResult;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.Request;

public class FollowAdapter extends RefreshAdapter<UserSearchResult.SearchUser, RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same search-user row layout and a MasterHolder.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.social_item_search_user, parent, false);
        return new MasterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Holders other than MasterHolder are left untouched.
        if(vh instanceof MasterHolder) {
            final MasterHolder mh = (MasterHolder) vh;
            final UserSearchResult.SearchUser userBean = items.get(position);
            mh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the nested user object, not the search wrapper, as the "userBean"
                    // extra.
                    UserDetailActivity_.intent(v.getContext()).extra("userBean", userBean.user).start();
                }
            });

            mh.nickTv.setText(userBean.user.nick);
            Glide.with(vh.itemView)
                    .load(userBean.user.head)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mh.avatarIv);
            // following acts as a three-way state: -1 hides the toggle, 0 shows an unselected
            // follow label, and any other value shows a selected cancel label.
            if(userBean.following == -1){
                mh.followTv.setVisibility(View.GONE);
            }
            else {
                mh.followTv.setVisibility(View.VISIBLE);
                mh.followTv.setSelected(userBean.following != 0);
                mh.followTv.setText(userBean.following == 0 ? "+ 关注" : "取消关注");
                // The request is chosen from userBean.following at tap time, not at bind time, so
                // a tap after a completed request sends the opposite call.
                mh.followTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //未关注，点击关注
                        if (userBean.following == 0) {
                            String url = HiApplication.DOMAIN + "/relationship/follow.do";
                            FormBody body = new FormBody.Builder().add("targetUid", String.valueOf(userBean.user.id)).build();
                            Request request = new Request.Builder().url(url).post(body).build();
                            new OKHttp.Builder(this)
                                    .cacheType(0)
                                    .build()
                                    .enqueue(request, new ResponseCallback<BaseEntity>() {
                                        @Override
                                        public void onResponse(int step, BaseEntity result) throws Exception {
                                            // Rechecks the state in the response, so if two taps
                                            // send two follow requests before either returns, only
                                            // the first success flips the value and posts an
                                            // event; the second finds following already 1 and does
                                            // nothing.
                                            if (step == 0 && userBean.following == 0) {
                                                userBean.following = 1;
                                                mh.followTv.setSelected(true);
                                                mh.followTv.setText("取消关注");

                                                // addOrRemove 1 marks a new follow, and the cancel
                                                // path posts -1; both carry the target user's id.
                                                FollowChangeEvent event = new FollowChangeEvent();
                                                event.addOrRemove = 1;
                                                event.id = userBean.user.id;
                                                EventBus.getDefault().post(event);
                                            }
                                        }
                                    });
                        } else {
                            String url = HiApplication.DOMAIN + "/relationship/cancelFollow.do";
                            FormBody body = new FormBody.Builder().add("targetUid", String.valueOf(userBean.user.id)).build();
                            Request request = new Request.Builder().url(url).post(body).build();
                            new OKHttp.Builder(this)
                                    .cacheType(0)
                                    .build()
                                    .enqueue(request, new ResponseCallback<BaseEntity>() {
                                        @Override
                                        public void onResponse(int step, BaseEntity result) throws Exception {
                                            // Accepts any non-zero previous value, matching the
                                            // bind logic that treats every non-zero value as
                                            // followed, and resets it to 0.
                                            if (step == 0 && userBean.following != 0) {
                                                userBean.following = 0;
                                                mh.followTv.setSelected(false);
                                                mh.followTv.setText("+ 关注");

                                                FollowChangeEvent event = new FollowChangeEvent();
                                                event.addOrRemove = -1;
                                                event.id = userBean.user.id;
                                                EventBus.getDefault().post(event);
                                            }
                                        }
                                    });
                        }
                    }
                });

                // Called only for rows whose toggle is visible, after the default binding, so an
                // override can change anything set above.
                onMasterHolderBind(mh, userBean);
            }
        }
    }

    /**
     * Empty hook for subclasses; it receives the holder and the row's data after the toggle is set
     * up.
     */
    protected void onMasterHolderBind(MasterHolder mh, UserSearchResult.SearchUser userBean) {
    }
}
