/*
 * Shows one post's detail screen: the post is fetched and flattened into a list of typed rows, and
 * its comments are paged in beneath them. bindData sets up the list and the comment box, then
 * calls loadDetail. loadDetail rebuilds items and fills the header views; its onFinish restores
 * like and favourite state and calls getCommentList. getCommentList builds a TimelinePtrHelper
 * that writes comment pages back through setItems and clear, since this activity is its DataStore.
 * The items list, the like count in the like view's tag and the user in the name row's tag are
 * shared by these paths, and the like and comment actions publish a PostDataChangeEvent built from
 * them.
 */
package com.quadavan.hiyd.social.v2;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.common.InputDetector;
import com.quadavan.hiyd.common.TimeFormatter;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.event.PostAtEvent;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.event.PostReportEvent;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.social.v2.model.Post;
import com.quadavan.hiyd.social.v2.model.PostComment;
import com.quadavan.hiyd.social.v2.model.PostCommentResponse;
import com.quadavan.hiyd.social.v2.model.PostContentItem;
import com.quadavan.hiyd.social.v2.model.PostDetailResponse;
import com.quadavan.hiyd.social.v2.model.PostImageItem;
import com.quadavan.hiyd.social.v2.model.PostItem;
import com.quadavan.hiyd.social.v2.model.PostReplySpaceItem;
import com.quadavan.hiyd.social.v2.model.PostReportItem;
import com.quadavan.hiyd.social.v2.model.PostTitleItem;
import com.quadavan.hiyd.social.v2.vh.ContentViewHolder;
import com.quadavan.hiyd.social.v2.vh.ImageViewHolder;
import com.quadavan.hiyd.social.v2.vh.PostItemBaseViewHolder;
import com.quadavan.hiyd.social.v2.vh.ReplySpaceViewHolder;
import com.quadavan.hiyd.social.v2.vh.ReplyViewHolder;
import com.quadavan.hiyd.social.v2.vh.ReportViewHolder;
import com.quadavan.hiyd.social.v2.vh.TitleViewHolder;
import com.quadavan.hiyd.social.v2.vh.VideoViewHolder;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.widget.StatefulLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Views, the extra and the system service are injected by the generated subclass before the
 * AfterViews method runs. As the DataStore, this activity lets the refresh helper write comment
 * pages straight into items.
 */
@EActivity(R.layout.social_v2_activity_post_detail)
public class PostDetailActivity extends ToolbarBaseActivity implements RefreshPtrHelper.DataStore {
    /**
     * Sent as the postId parameter with every request here, and compared against PostDeleteEvent
     * to close the screen.
     */
    @Extra
    long postId;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    EditText commentEt;
    @ViewById
    TextView postCommentTv;
    @ViewById
    StatefulLayout statefulLayout;
    @ViewById
    View postCommentAction;
    @ViewById
    ProgressBar postProgressBar;
    @ViewById
    View rootView;
    @ViewById
    TextView name;
    @ViewById
    TextView time;
    @ViewById
    TextView locale;
    @ViewById
    TextView like;
    @ViewById
    ImageView head;

    @SystemService
    InputMethodManager inputMethodManager;
    /**
     * title, content and image are filled by loadDetail and read only by more() when sharing.
     */
    private String title;
    private String content;
    private String image;
    private TimelinePtrHelper ptrHelper;
    /**
     * True when the post author's id string equals HiApplication.APP_UID; passed to the share
     * helper.
     */
    private boolean isMyPost;
    private InputDetector inputDetector;
    /**
     * The single list behind the adapter: title, content, image, report and reply-space rows
     * first, then comment rows.
     */
    private ArrayList<PostItem> items = new ArrayList<>();
    private WrapAdapter wrapAdapter;

    @AfterViews
    void bindData() {
        // Nothing else here assigns inputDetector, so onBackPressed always skips its check.
        inputDetector = null;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        wrapAdapter = new WrapAdapter(new Adapter());
        wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
                try {
                    // Positions at or past items.size() do not map to a post row and are ignored.
                    if (position < items.size()) {
                        PostItem postItem = items.get(position);
                        // Tapping a comment starts a reply: it fills in "@nick ", puts
                        // the cursor at the end and opens the keyboard.
                        if (postItem.type == PostItem.TYPE_REPLY) {
                            PostComment comment = (PostComment) postItem;
                            if (comment != null && comment.user != null) {
                                commentEt.setText(String.format("@%s ", comment.user.nick));
                                commentEt.setSelection(commentEt.length());
                                commentEt.requestFocus();
                                // SHOW_FORCED opens the keyboard even though the tap did not come
                                // from the text field.
                                inputMethodManager.showSoftInput(commentEt, InputMethodManager.SHOW_FORCED);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(wrapAdapter);
        // 初始化输入框按钮状态
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the send action and grows it to full size over 150 ms.
                if (!TextUtils.isEmpty(s)) {
                    postCommentAction.setVisibility(View.VISIBLE);
                    ViewCompat.animate(postCommentAction).scaleY(1f).scaleX(1f).setDuration(150).start();
                } else {
                    ViewCompat.animate(postCommentAction).scaleY(0f).scaleX(0f).setDuration(150).start();
                    // The view is set GONE at once, so the shrink animation is not seen.
                    postCommentAction.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starting at scale 0 lets the first typed character animate the send action up from
        // nothing.
        postCommentAction.setScaleX(0f);
        postCommentAction.setScaleY(0f);
        // Runs last so the adapter and text watcher exist before the detail rows arrive.
        loadDetail();
    }

    @Click
    void user(View v) {
        // loadDetail stores the post's UserBean on this parent view; until then, or if the post
        // has no user, a tap does nothing.
        if (((View) name.getParent()).getTag() == null) {
            return;
        }
        UserDetailActivity_.intent(this).userBean((UserBean) ((View) name.getParent()).getTag()).start();
    }

    @Click
    void like() {
        // Activated means already liked, set either from the server's supporting flag or after a
        // successful like; no path here removes a like.
        if (like.isActivated()) {
            return;
        }
        // The button is re-enabled only on a network failure, so a successful like leaves it
        // disabled.
        like.setEnabled(false);
        // 点赞动画
        ValueAnimator clearAnimation = ValueAnimator.ofFloat(1.0f, 1.5f, 1.0f);
        clearAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                ViewCompat.setScaleX(like, scale);
                ViewCompat.setScaleY(like, scale);
            }
        });
        clearAnimation.setDuration(500);
        clearAnimation.start();

        String url = HiApplication.DOMAIN + "/post/addSupport.do";
        FormBody.Builder builder = new FormBody.Builder().add("postId", String.valueOf(postId));
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(int code, BaseEntity entity) throws Exception {
                if (code == 0) {
                    // The tag holds the count stored by loadDetail and is null if the detail never
                    // loaded.
                    if (like.getTag() == null) return;
                    // Example: a tag of 12 becomes 13, and "13" is shown.
                    final int likeCount = ((Integer) like.getTag()) + 1;
                    like.setTag(likeCount);
                    like.setText(String.valueOf(likeCount));
                    like.setActivated(true);
                    // postChanged
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).type == PostItem.TYPE_REPLY_SPACE) {
                            PostReplySpaceItem spaceItem = (PostReplySpaceItem) items.get(i);
                            PostDataChangeEvent event = new PostDataChangeEvent();
                            event.postId = postId;
                            event.commentCount = spaceItem.commentCount;
                            event.likeCount = likeCount;
                            EventBus.getDefault().post(event);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A failed request lets the user try again.
                like.setEnabled(true);
            }

        });
    }

    void fav() {
        // The favourite button lives in the toolbar menu, so there is nothing to toggle without
        // it.
        if (toolbar == null) {
            return;
        }
        final MenuItem favMenuItem = toolbar.getMenu().findItem(R.id.action_fav);
        if (favMenuItem == null) {
            return;
        }
        // The action view's activated flag is the favourite state that loadDetail set from the
        // server.
        final boolean isFav = favMenuItem.getActionView().isActivated(); // true 已收藏，false 未收藏
        String url;
        String u;
        // u keeps the chosen path so the response handler knows which endpoint it called.
        if (isFav) {
            url = HiApplication.DOMAIN + (u = "/favorite/delete.do");
        } else {
            url = HiApplication.DOMAIN + (u = "/favorite/add.do");
        }
        // Only adding a favourite animates (1.0, 0.5, 1.2, 1.0 over 500 ms); removing does not.
        if (!isFav) {
            ValueAnimator clearAnimation = ValueAnimator.ofFloat(1.0f, 0.5f, 1.2f, 1.0f);
            clearAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    ViewCompat.setScaleX(favMenuItem.getActionView(), scale);
                    ViewCompat.setScaleY(favMenuItem.getActionView(), scale);
                }
            });
            clearAnimation.setDuration(500);
            clearAnimation.start();
        }
        FormBody.Builder builder = new FormBody.Builder().add("postId", String.valueOf(postId));
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(int code, BaseEntity entity) throws Exception {
                // On a non-zero code the button keeps its old state.
                if (code != 0) {
                    return;
                }
                // The flag is flipped to match the endpoint called, not read back from the
                // response.
                if ("/favorite/delete.do".equals(u)) {
                    favMenuItem.getActionView().setActivated(false);
                } else {
                    favMenuItem.getActionView().setActivated(true);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    void more() {
        // Before the detail has loaded, title, content and image are still null and isMyPost is
        // false.
        Utils.share(this, String.valueOf(postId), isMyPost, title, content, HiApplication.DOMAIN_M + "/sns/post2?id=" + postId, image);
    }

    @Click
    void postCommentTv() {
        // The send label is swapped for a spinner until onFinish restores it.
        postCommentTv.setVisibility(View.INVISIBLE);
        postProgressBar.setVisibility(View.VISIBLE);
        inputMethodManager.hideSoftInputFromWindow(postCommentTv.getWindowToken(), 0);
        String url = HiApplication.DOMAIN + "/post/addComment.do";
        FormBody.Builder builder = new FormBody.Builder()
                .add("postId", String.valueOf(postId))
                .add("content", commentEt.getText().toString());
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(int code, BaseResponse response) throws Exception {
                if (code != 0) {
                    return;
                }
                // ptrHelper stays null until the detail has loaded and getCommentList has run.
                if (ptrHelper != null) {
                    // Loading more pages in the new comment after the last one already shown.
                    ptrHelper.loadMore();
                }
                // Clearing the text fires the watcher, which hides the send action.
                commentEt.getText().clear();
                showTips("发送成功");
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).type == PostItem.TYPE_REPLY_SPACE) {
                        PostReplySpaceItem spaceItem = (PostReplySpaceItem) items.get(i);
                        // Example: a count of 4 becomes 5, and the row is redrawn.
                        spaceItem.commentCount++;
                        recyclerView.getAdapter().notifyItemChanged(i);
                        // postChanged
                        PostDataChangeEvent event = new PostDataChangeEvent();
                        event.postId = postId;
                        event.commentCount = spaceItem.commentCount;
                        // The like count is read from the tag that loadDetail and like() maintain.
                        event.likeCount = (Integer) like.getTag();
                        EventBus.getDefault().post(event);
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the send button always comes back.
                postCommentTv.setVisibility(View.VISIBLE);
                postProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_post_detail_v2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The video manager follows the activity lifecycle so playback pauses and resumes with the
        // screen.
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        // Glide's memory cache is cleared before the activity is torn down.
        Glide.get(getApplicationContext()).clearMemory();
        super.onDestroy();
        if (ptrHelper != null)
            ptrHelper.destroy();
        Utils.onDestory();
        try {
            // Throwable is caught so a failure while releasing video cannot break shutdown.
            GSYVideoManager.releaseAllVideos();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Handlers run in order: the input detector, then leaving full-screen video, and only then
        // normal back.
        if (inputDetector != null && inputDetector.interceptBackPress()) {
            return;
        }
        //先返回正常状态
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the share helper, which may have started another activity.
        Utils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            more();
        }
        // The item is always passed on to the base class, including action_more.
        return super.onMenuItemClick(item);
    }


    /**
     * Any view type without its own case is drawn as the title.
     */
    class Adapter extends RecyclerView.Adapter<PostItemBaseViewHolder> implements View.OnClickListener {
        /**
         * Reply rows route their more button to this adapter's onClick.
         */
        @Override
        public PostItemBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            PostItemBaseViewHolder viewHolder = null;
            switch (viewType) {
                case PostItem.TYPE_REPLY_SPACE:
                    viewHolder = new ReplySpaceViewHolder(layoutInflater.inflate(R.layout.social_v2_item_post_detail_reply_space, parent, false));
                    break;
                case PostItem.TYPE_REPLY:
                    viewHolder = new ReplyViewHolder(layoutInflater.inflate(R.layout.social_v2_item_post_detail_reply, parent, false));
                    ((ReplyViewHolder)viewHolder).more.setOnClickListener(this);
                    break;
                case PostItem.TYPE_REPORT:
                    viewHolder = new ReportViewHolder(layoutInflater.inflate(R.layout.social_v2_item_post_detail_report, parent, false));
                    break;
                case PostItem.TYPE_CONTENT_IMAGE:
                    viewHolder = new ImageViewHolder(layoutInflater.inflate(R.layout.social_v2_item_post_detail_image, parent, false));
                    break;
                case PostItem.TYPE_CONTENT_VIDEO:
                    viewHolder = new VideoViewHolder(layoutInflater.inflate(R.layout.social_v2_item_post_detail_video, parent, false));
                    break;
                case PostItem.TYPE_CONTENT_TEXT:
                    viewHolder = new ContentViewHolder(layoutInflater.inflate(R.layout.social_v2_item_post_detail_text, parent, false));
                    break;
                default:
                    viewHolder = new TitleViewHolder(layoutInflater.inflate(R.layout.social_v2_item_post_detail_title, parent, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PostItemBaseViewHolder holder, int position) {
            // Each holder type draws its own PostItem subtype.
            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the row's type field, so each PostItem type picks its holder.
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            // Returns 0 only if items is null; the field is created non-null.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onClick(View v) {
        }
    }


    @Override
    public void setItems(List items, boolean clear) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (clear) {
            // Example: [title, content, space, r1, r2] becomes [title, content, space]; no comment
            // row remains, so pos ends at 3 and the page is appended after the header rows.
            clear();
            int pos = 0;
            for (; pos < this.items.size(); pos++) {
                if (this.items.get(pos).type == PostItem.TYPE_REPLY) {
                    break;
                }
            }
            this.items.addAll(pos, items);
        } else {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        // Counts every row, header rows included, not just comments.
        return items != null ? items.size() : 0;
    }

    /**
     * Only comment items are removed. The title, content, image, report and reply space
     * rows built by loadDetail stay in place.
     */
    @Override
    public void clear() {
        // Matches are collected first and removed in one call, so the list is not changed while it
        // is being looped over.
        ArrayList<PostItem> clears = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            PostItem item = items.get(i);
            if (item.type == PostItem.TYPE_REPLY) {
                clears.add(item);
            }
        }
        items.removeAll(clears);
    }

    public void onEventMainThread(PostDeleteEvent event) {
        // Closes the screen only when the deleted post is the one shown.
        if (event.postId == postId) {
            finish();
        }
    }

    public void onEventMainThread(PostAtEvent atEvent) {
        // A non-empty name takes priority over the user object.
        if (!TextUtils.isEmpty(atEvent.name)) {
            UserDetailActivity_.intent(this).userName(atEvent.name).start();
        } else if (atEvent.user != null) {
            UserDetailActivity_.intent(this).userBean(atEvent.user).start();
        }
    }

    public void onEventMainThread(PostReportEvent reportEvent) {
        // The report's uri is resolved by the app's URL router.
        RedirectUtils.routeUrl(this, reportEvent.uri);
    }


    private void loadDetail() {
        // The spinner stays up until onFinish shows the content or the offline view.
        statefulLayout.showProgress();
        String url = HiApplication.DOMAIN + "/postV2/detail.do";
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder().addQueryParameter("postId", String.valueOf(postId));
        Request request = new Request.Builder().url(builder.build()).build();
        // Uses cacheType 4, the same value the comment list uses on pull refresh.
        new OKHttp.Builder(this).cacheType(4).build().enqueue(request, new ResponseCallback<PostDetailResponse>() {
            PostDetailResponse detailResponse;

            @Override
            public void onResponse(int code, PostDetailResponse result) throws Exception {
                // Every row is dropped, comments included; onFinish then builds a new comment
                // helper to load them again.
                items.clear();
                detailResponse = result;
                Post post = result.post;
                if (post != null) {
                    title = post.title;
                    content = post.content;
                    if (!TextUtils.isEmpty(content)) {
                        // 内容为文字时
                        content = content.replaceAll("\uFFFC", "");
                        int end = content.length();
                        if (end > 120) {
                            end = 120;
                        }
                        content = content.substring(0, end);
                    }
                    // user
                    long uid = 0;
                    if (post.user != null) {
                        uid = post.user.id;
                        isMyPost = String.valueOf(post.user.id).equals(HiApplication.APP_UID);
                        name.setText(post.user.nick);
                        Glide.with(getActivity()).load(post.user.head).apply(RequestOptions.circleCropTransform())
                                .into(head);
                        ((View) name.getParent()).setTag(post.user);
                        // With no title, the share title becomes a fixed sentence built around the
                        // author's nick.
                        title = TextUtils.isEmpty(title) ? String.format("%s在HI运动发布了一篇不错的动态，快来看看吧～", post.user.nick) : title;
                    }
                    time.setText(TimeFormatter.format(post.createTime));
                    // The location falls back from city to region to a fixed placeholder text.
                    if (TextUtils.isEmpty(post.city)) {
                        if (TextUtils.isEmpty(post.region)) {
                            locale.setText("运动星球");
                        } else {
                            locale.setText(post.region);
                        }
                    } else {
                        locale.setText(post.city);
                    }
                    // Zero likes shows blank text, while the tag keeps the raw count for later
                    // increments.
                    like.setText(post.supportCount > 0 ? String.valueOf(post.supportCount) : "");
                    like.setTag(post.supportCount);
                    // title
                    if (!TextUtils.isEmpty(post.title)) {
                        PostTitleItem titleItem = new PostTitleItem();
                        titleItem.value = post.title;
                        items.add(titleItem);
                    }
                    // media content
                    List<Post.Media> medias = post.medias != null ? post.medias : new ArrayList<Post.Media>();
                    // sort media by content index
                    Collections.sort(medias, new Comparator<Post.Media>() {
                        @Override
                        public int compare(Post.Media o1, Post.Media o2) {
                            // Ascending contentIndex, so earlier media are matched to markers
                            // first.
                            return o1.contentIndex - o2.contentIndex;
                        }
                    });
                    // Length of the last non-empty text line; a marker takes the first remaining
                    // media whose contentIndex is at least this value.
                    int mediaIndex = 0;
                    // content and content image
                    String content = !TextUtils.isEmpty(post.content) ? post.content : "";
                    String[] contents = content.split("\n");
                    for (String s : contents) {
                        if (TextUtils.isEmpty(s))
                            continue;
                        // A line starting with U+FFFC marks where an image or video goes.
                        if (s.startsWith("\uFFFC")) {
                            for (Post.Media media : medias) {
                                // The matched media is removed so it cannot be placed twice or
                                // appended again later.
                                if (media.contentIndex >= mediaIndex) {
                                    medias.remove(media);
                                    PostImageItem imageItem = new PostImageItem(media);
                                    items.add(imageItem);
                                    // Only the first placed media sets the share image: its cover
                                    // when mediaType is above 1, otherwise its url.
                                    image = TextUtils.isEmpty(image) ? media.mediaType > 1 ? media.cover : media.url : image;
                                    break;
                                }
                            }
                        } else {
                            // Lines from a fixed set of user ids are trimmed and indented.
                            boolean isSys = checkSysUser(uid);
                            if (isSys) {
                                s = s.trim();
                            }
                            if (s.length() != 0) {
                                PostContentItem contentItem = new PostContentItem();
                                if(isSys) {
                                    // Two ideographic spaces go at the start of the line and every
                                    // tab is removed.
                                    contentItem.value = s.replaceAll("(?m)^", "　　").replaceAll("\t", "");
                                } else {
                                    contentItem.value = s;
                                }
                                items.add(contentItem);
                            }
                            // A line trimmed to nothing still resets mediaIndex, here to 0.
                            mediaIndex = s.length();
                        }
                    }
                    // other images may be
                    for (Post.Media media : medias) {
                        PostImageItem imageItem = new PostImageItem(media);
                        items.add(imageItem);
                    }
                    // report
                    if (post.report != null) {
                        PostReportItem postReportItem = new PostReportItem();
                        postReportItem.report = post.report;
                        items.add(postReportItem);
                    }
                    // reply
                    PostReplySpaceItem spaceItem = new PostReplySpaceItem();
                    spaceItem.commentCount = post.commentCount;
                    items.add(spaceItem);
                }
                // Header views and rows update together once the list is rebuilt.
                if (wrapAdapter != null) {
                    wrapAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A null detailResponse means onResponse never stored a result, so the offline
                // view is shown with a retry.
                if (detailResponse == null) {
                    statefulLayout.showOffline();
                    statefulLayout.setOfflineClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry runs the whole detail load again.
                            loadDetail();
                        }
                    });
                    return;
                }
                statefulLayout.showContent();
                // supporting == 1 marks the post as already liked by this user.
                like.setActivated(detailResponse.supporting == 1);
                if (toolbar != null) {
                    MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_fav);
                    if (menuItem != null) {
                        // favoring == 1 shows the post as already favourited, and the click is
                        // bound to fav().
                        menuItem.getActionView().setActivated(detailResponse.favoring == 1);
                        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fav();
                            }
                        });
                    }
                }
                // Comments load only after the detail has succeeded, so the reply-space row exists
                // before comment rows are added.
                getCommentList();
                detailResponse = null;
            }
        });
    }

    private void getCommentList() {
        // A new helper is made on every successful detail load.
        ptrHelper = new TimelinePtrHelper(null, recyclerView, this, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String timeline, boolean pullRefresh) {
                String url = HiApplication.DOMAIN + "/postV2/getCommentList.do";
                HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder().addQueryParameter("postId", String.valueOf(postId));
                // An empty timeline means the first page, so the parameter is left out.
                if (!TextUtils.isEmpty(timeline)) {
                    urlBuilder.addQueryParameter("timeline", timeline);
                }
                Request request = new Request.Builder().url(urlBuilder.build()).build();
                // Pull refresh uses cacheType 4; loading further pages uses 0.
                new OKHttp.Builder(PostDetailActivity.this).cacheType(pullRefresh ? 4 : 0)
                        .build().enqueue(request, new ResponsePageCallBack<PostCommentResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {

                    @Override
                    public void onStart() {
                    }
                });
            }
        });
        // The helper is assigned before attach, so the field is already set when it starts.
        ptrHelper.attach();
        // hide input method
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the start of a drag hides the keyboard and clears focus from the comment
                // box.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    try {
                        if (inputMethodManager != null) {
                            // 隐藏软键盘
                            inputMethodManager.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                        }
                        commentEt.clearFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showTips(String tips) {
        final Snackbar snackbar = Snackbar.make(rootView, tips, Snackbar.LENGTH_LONG);
        // The Snackbar's own text view is restyled to one centred line.
        final TextView snackbarView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if (snackbarView != null) {
            snackbarView.setSingleLine(true);
            snackbarView.setGravity(Gravity.CENTER);
            // setTextAlignment needs API 17, so older devices rely on gravity alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                snackbarView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }
        snackbar.show();
    }

    // 系统账号的正文去掉首尾空白并首行缩进
    private boolean checkSysUser(long uid) {
        // Only these five ids return true; any other id, including 0, returns false.
        return uid == 1 || uid == 101202 || uid == 101203 || uid == 102404 || uid == 101201;
    }
}
