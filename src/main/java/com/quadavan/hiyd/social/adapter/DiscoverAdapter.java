/*
 * Feeds a RecyclerView with posts in one of two modes: a grid of post covers from coverList or a
 * full list of posts from postList, chosen by postType, with one footer row appended after the
 * last item for loading more. getItemCount and getItemViewType both read the list for the current
 * mode, so after setPostType the RecyclerView must be told the data changed before the rows match
 * the new mode. Holders report taps back through onViewClick, which resolves the bean and either
 * opens the post detail with a scale-up transition or hands off to onViewClickPostList. That
 * method is public and static, so it needs no adapter instance. deleteItem removes a post from
 * both lists and announces only the removal in the list on screen.
 */
package com.quadavan.hiyd.social.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.adapter.holder.FooterHolder;
import com.quadavan.hiyd.social.adapter.holder.PostGridHolder;
import com.quadavan.hiyd.social.adapter.holder.PostListHolder;
import com.quadavan.hiyd.social.model.PostBean;
import com.quadavan.hiyd.social.model.PostCoverResult;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.social.v2.PostDetailActivity_;
import com.quadavan.hiyd.social.widget.OptionListDialog;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.recyclerview.OnViewClickListener;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Implements both the view-click callback and the delete callback, so one instance can be handed
 * to its holders and to code that removes posts.
 */
public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnViewClickListener, DeleteItemImp {
    /**
     * The two post values double as postType values, so getItemViewType can return postType
     * unchanged for every non-footer row.
     */
    public static final int NEW_POST_GRID = 0;
    public static final int NEW_POST_LIST = 1;
    public static final int LOAD_MORE = 2;

    /**
     * Public and read only when the footer row is bound, so a change shows only after that row is
     * rebound.
     */
    public boolean hasMore;
    /**
     * Defaults to grid mode, so coverList drives the rows until setPostType changes it.
     */
    private int postType = NEW_POST_GRID;
    private ArrayList<PostCoverResult.CoverBean> coverList = new ArrayList<>();
    private ArrayList<PostBean> postList = new ArrayList<>();
    private Activity activity;
    private FooterHolder.OnLoadMoreListener onLoadMoreListener;

    /**
     * Keeps the caller's list references rather than copies, so deleteItem's removals also change
     * the caller's lists, and entries the caller adds appear after a notify call.
     */
    public DiscoverAdapter(Activity activity, ArrayList<PostCoverResult.CoverBean> coverList, ArrayList<PostBean> postList) {
        this.activity = activity;
        this.coverList = coverList;
        this.postList = postList;
    }

    public void setPostType(int type) {
        this.postType = type;
    }

    public int getPostType() {
        return postType;
    }

    public void setOnLoadMoreListener(FooterHolder.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the index equal to the current list's size; e.g. grid mode with 6
        // covers gives grid rows 0 to 5 and the footer at 6.
        int size = (postType == NEW_POST_GRID ? coverList.size() : postList.size());
        if(position == size){
            return LOAD_MORE;
        }

        return postType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType){
            case LOAD_MORE:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.base__view_recycler_view_footer, parent, false);
                holder = new FooterHolder(view);
                break;
            case NEW_POST_LIST:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.social_item_post_list, parent, false);
                holder = new PostListHolder(view, this);
                break;
            case NEW_POST_GRID:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.social_item_post_grid, parent, false);
                // Grid cells are forced square at a third of the screen width, e.g. 360 by 360 px
                // on a 1080 px wide screen.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = params.width = UIUtils.getScreenWidth(parent.getContext()) / 3;
                holder = new PostGridHolder(view, this);
                break;
            // Any view type other than the three constants gets an unsized grid holder;
            // onBindViewHolder has no case for such a type, so the holder is never bound.
            default:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.social_item_post_grid, parent, false);
                holder = new PostGridHolder(view, this);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so each cast below relies on the holder having
        // been created for that same type.
        int type = getItemViewType(position);
        switch (type){
            case LOAD_MORE:
                ((FooterHolder)holder).bindData(hasMore,onLoadMoreListener);
                break;
            case NEW_POST_LIST:
                ((PostListHolder)holder).bindData(postList.get(position), activity);
                break;
            case NEW_POST_GRID:
                ((PostGridHolder)holder).bindData(coverList.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, leaving only the footer; otherwise the count is the list
        // size plus one, e.g. 6 covers give 7.
        int count = (postType == NEW_POST_GRID ? (coverList == null ? 0 : coverList.size()) : (postList == null ? 0 : postList.size()))+1;
        return count;
    }

    @Override
    public void onViewClick(View v, int position) {
        // Both handlers receive the reported position minus one.
        if(postType == NEW_POST_GRID){
            onViewClickPostCover(v,position - 1);
        }
        else{
            onViewClickPostList(v,position - 1);
        }
    }

    private void onViewClickPostCover(View v, int position){
        // Returns without action when the cover list or the entry at the index is null.
        if(coverList == null){
            return;
        }

        PostCoverResult.CoverBean bean = coverList.get(position);
        if(bean == null){
            return;
        }

        // The transition grows from the tapped view's own bounds, from its top-left corner across
        // its full width and height, and the detail screen receives the cover's id as "postId".
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
        Intent intent = new Intent(activity, PostDetailActivity_.class);
        intent.putExtra("postId", bean.id);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    private void onViewClickPostList(View v, int position){
        if(postList == null){
            return;
        }

        // A negative index is clamped to 0, so a reported position of 0, which becomes -1 in
        // onViewClick, opens the first post.
        PostBean bean = postList.get(position < 0 ? 0 : position);
        if(bean == null){
            return;
        }

        onViewClickPostList(activity, v, position, bean);
    }

    /**
     * Dispatches on the tapped view's id, and unmatched ids do nothing. Avatar, nickname, share
     * and like taps stop early when AuthApi.checkGuest returns true; comment-count, check-in,
     * photo and more-options taps skip that check.
     */
    public static void onViewClickPostList(Activity activity, View v, int position, final PostBean bean) {
        int id = v.getId();
        if (id == R.id.avatarIv || id == R.id.nickTv) {
            if(AuthApi.checkGuest(v.getContext())){
                return;
            }
            UserBean userBean = bean.user;
            UserDetailActivity_.intent(activity).extra("userBean", userBean).start();
        } else if (id == R.id.shareLayout) {
            if(AuthApi.checkGuest(v.getContext())){
                return;
            }
            share(activity, bean);
        } else if (id == R.id.likeLayout) {
            if(AuthApi.checkGuest(v.getContext())){
                return;
            }
            // A non-null tag on the tapped view turns a like tap into a no-op.
            if(v.getTag() != null){
                return;
            }
            // Sends the post id as the form field "postId" in a POST; the callback changes state
            // only when step is 0.
            String url = HiApplication.DOMAIN + "/post/addSupport.do";
            FormBody body = new FormBody.Builder().add("postId",String.valueOf(bean.id)).build();
            Request request = new Request.Builder().url(url).post(body).build();
            new OKHttp.Builder(null)
                    .cacheType(0)
                    .build()
                    .enqueue(request, new ResponseCallback<BaseEntity>() {
                        @Override
                        public void onResponse(int step, BaseEntity result) throws Exception {
                            if(step == 0){
                                // Marks the post supported and displays supportCount plus one
                                // without storing it, e.g. a count of 41 is shown as 42 while
                                // bean.supportCount stays 41.
                                bean.support = 1;
                                TextView likeTv = (TextView) v.findViewById(R.id.likeTv);
                                if(likeTv != null){
                                    likeTv.setText(String.valueOf(bean.supportCount + 1));
                                    likeTv.setSelected(true);

                                    // Pops the count by scaling it from 1.0 to 1.2 about its
                                    // centre while fading it in from transparent, over 300 ms with
                                    // a strong overshoot of tension 10.
                                    AnimationSet animationSet = new AnimationSet(true);
                                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                                    animationSet.addAnimation(scaleAnimation);
                                    animationSet.addAnimation(alphaAnimation);
                                    animationSet.setInterpolator(new OvershootInterpolator(10f));
                                    animationSet.setDuration(300);
                                    likeTv.startAnimation(animationSet);
                                }
                            }
                        }
                    });
        } else if (id == R.id.commentCountLayout) {
            PostDetailActivity_.intent(v.getContext()).extra("postId",bean.id).start();
        } else if (id == R.id.checkInTv) {
            // Follows the post's report link; bean.report must be non-null here.
            RedirectUtils.routeUrl(activity, bean.report.uri);
        } else if (id == R.id.photoIv) {
            PostDetailActivity_.intent(v.getContext()).extra("postId",bean.id).start();
        } else if (id == R.id.moreImageView) {
            showMoreOptionDialog(activity,bean);
        }
    }

    /**
     * 显示帖子的更多操作弹出框
     * @param activity 弹出框展示界面
     * @param bean 帖子
     */
    public static void showMoreOptionDialog(Activity activity, final PostBean bean) {
        // The dialog is told whether the stored login id equals the author's id; bean.user must be
        // non-null because its id is read unconditionally.
        boolean isCurUser = false;
        UserBean userBean = bean.user;

        UserPrefs_ userPrefs_ = new UserPrefs_(activity);
        long loginId = userPrefs_.id().get();
        if (loginId == userBean.id) {
            isCurUser = true;
        }
        new OptionListDialog(activity, bean.id, isCurUser).show();
    }

    public static void share(Activity context,PostBean bean){
        // Silently does nothing when the activity, the post or its author is null.
        if(null==context){
            return;
        }
        if(bean==null){
            return;
        }
        if(bean.user==null){
            return;
        }
        // The share title embeds the author's nickname.
        String title = String.format("%s刚刚{@}分享了自己的健身动态，来看看吧",bean.user.nick);
        // Falls back to a fixed slogan when the post text is null or empty.
        String content = TextUtils.isEmpty(bean.content)?"Hi运动--您的健身管理专家":bean.content;
        // The shared link is the mobile domain's post page with the id as a query value, e.g. id
        // 57 gives DOMAIN_M + "/sns/post?id=57".
        Utils.share(context,String.valueOf(bean.id),title,content, HiApplication.DOMAIN_M+"/sns/post?id="+bean.id,bean.cover);
    }

    @Override
    public void deleteItem(long postId) {
        // Scans both lists because the post may be held in either; only removals from the list on
        // screen are announced, since only its indexes match adapter positions. E.g. in grid mode,
        // deleting the cover at index 2 calls notifyItemRemoved(2), while the removal from
        // postList is silent.
        for(int i = 0; i < postList.size(); i++){
            PostBean item = postList.get(i);
            if(postId == item.id){
                postList.remove(i);
                if(postType != NEW_POST_GRID){
                    this.notifyItemRemoved(i);
                }
            }
        }

        for(int i = 0; i < coverList.size(); i++){
            PostCoverResult.CoverBean item = coverList.get(i);
            if(postId == item.id){
                coverList.remove(i);
                if(postType == NEW_POST_GRID){
                    this.notifyItemRemoved(i);
                }
            }
        }
    }
}
