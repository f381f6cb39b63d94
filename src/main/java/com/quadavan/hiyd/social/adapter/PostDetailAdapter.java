/*
 * Renders one post's detail screen as a single RecyclerView list: a header with the author, media,
 * text, check-in and likes, then a comment-count row, one row per comment, and a load-more footer
 * last. The post, comment list and supporter list are held by reference and read at bind time, so
 * callers change them and then notify the adapter. setHasMore feeds the footer, and the public
 * following field drives the follow button. Clicks go through the delegate, which is also cast to
 * Activity for navigation and text spans. The like and follow actions post to the server and
 * publish the result on the default EventBus.
 */
package com.quadavan.hiyd.social.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.common.TimeFormatter;
import com.quadavan.hiyd.common.widget.GlideCircleBorderTransform;
import com.quadavan.hiyd.common.widget.PokerView;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.AtTopicUtils;
import com.quadavan.hiyd.social.PostDetailDelegate;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.adapter.holder.FooterHolder;
import com.quadavan.hiyd.social.event.FollowChangeEvent;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.model.Comment;
import com.quadavan.hiyd.social.model.PostBean;
import com.quadavan.hiyd.social.model.Supporter;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostDetailAdapter extends RecyclerView.Adapter {
    /**
     * Passed to the footer on each bind. setHasMore changes it without notifying, so the footer
     * shows the new value only after it is rebound.
     */
    private boolean hasMore;
    public PostDetailDelegate delegate;
    /**
     * Follow state of the post's author as read by HeaderHolder: -1 hides the follow button, 0
     * shows it clickable, 1 shows it selected. A successful follow request sets it to 1.
     */
    public int following = -1;
    /**
     * Handed to FooterHolder.bindData together with hasMore each time the footer row is bound.
     */
    public FooterHolder.OnLoadMoreListener onLoadMoreListener;

    public void setOnLoadMoreListener(FooterHolder.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    // View Type
    private static final int HEADER = 0;
    private static final int COMMENT_COUNT = 1;
    private static final int COMMENT = 2;
    /**
     * Public, unlike the other view types, so code outside the adapter can recognise the footer
     * row.
     */
    public static final int LOAD_MORE = 3;

    /**
     * Shared with PokerAdapter, which reads its size and avatar heads. A successful like appends
     * the current user to this same list.
     */
    private ArrayList<Supporter> supporters;
    private ArrayList<Comment> comments;
    private PostBean postDetail;

    public PostDetailAdapter(PostDetailDelegate delegate, PostBean postDetail, ArrayList<Comment> comments, ArrayList<Supporter> supporters) {
        this.delegate = delegate;
        this.postDetail = postDetail;
        this.comments = comments;
        this.supporters = supporters;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout is fixed: row 0 is the header, row 1 the count, the last row the footer, and
        // every row between them a comment. With 3 comments there are 6 rows: 0 header, 1 count, 2
        // to 4 comments, 5 footer.
        if (position == 0) {
            return HEADER;
        }
        if (position == 1) {
            return COMMENT_COUNT;
        }
        // getItemCount is never below 3, so this check cannot collide with rows 0 and 1.
        if (position == getItemCount() - 1) {
            return LOAD_MORE;
        }
        return COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_post_detail_head, parent, false);
            return new HeaderHolder(view);
        }

        if (viewType == COMMENT_COUNT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_post_detail_comment_count, parent, false);
            return new CommentCountHolder(view);
        }

        if (viewType == COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_post_detail_comment, parent, false);
            return new CommentHolder(view);
        }

        if (viewType == LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base__view_recycler_view_footer, parent, false);
            return new FooterHolder(view);
        }

        // Not reached for types coming from getItemViewType, which only produces the four handled
        // above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.bindData();
        } else if (holder instanceof CommentHolder) {
            CommentHolder commentHolder = (CommentHolder) holder;
            try {
                // Comment rows start at position 2, so position 2 maps to comments index 0. A
                // failing lookup is printed, and the holder keeps whatever it showed before.
                commentHolder.bindData(comments.get(position - 2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof CommentCountHolder) {
            CommentCountHolder commentCountHolder = (CommentCountHolder) holder;
            commentCountHolder.bindData();
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.bindData(hasMore, onLoadMoreListener);
        }
    }


    @Override
    public int getItemCount() {
        // Counts the header and comment-count rows, one row per comment (none when the list is
        // null), then the footer. An empty or null comment list gives 3 rows.
        int count = 2;
        count += comments == null ? 0 : comments.size();
        count += 1;
        return count;
    }

    public void setPostDetail(PostBean postDetail) {
        // Only replaces the reference; rows already bound keep showing the old post until they are
        // rebound.
        this.postDetail = postDetail;
    }
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    private class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private com.quadavan.hiyd.social.model.Comment comment;
        private ImageView avatarIv;
        private TextView nickTv;
        private TextView floorTv;
        private TextView timeTv;
        private TextView commentTv;

        public CommentHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.avatarIv);
            nickTv = (TextView) itemView.findViewById(R.id.nickTv);
            floorTv = (TextView) itemView.findViewById(R.id.floorTv);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            commentTv = (TextView) itemView.findViewById(R.id.commentTv);
        }

        /**
         * The comment is stored before the null check, so onClick always sees the current bind. A
         * null comment or user clears the click listeners but leaves the views from an earlier
         * bind on this recycled holder.
         */
        public void bindData(com.quadavan.hiyd.social.model.Comment comment) {
            this.comment = comment;
            if (comment == null || comment.user == null) {
                itemView.setOnClickListener(null);
                commentTv.setOnClickListener(null);
                avatarIv.setOnClickListener(null);
                nickTv.setOnClickListener(null);
                return;
            }
            itemView.setOnClickListener(this);
            Glide.with(itemView).load(comment.user.head).apply(RequestOptions.circleCropTransform()).into(avatarIv);
            nickTv.setText(comment.user.nick);
            floorTv.setText(comment.floor + "楼");
            timeTv.setText(TimeFormatter.format(comment.createTime));
            commentTv.setOnClickListener(this);
            // Lets clickable spans in the comment text receive taps.
            commentTv.setMovementMethod(new LinkMovementMethod());
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(comment.content);
            // The delegate must be an Activity here, or the cast throws ClassCastException.
            AtTopicUtils.categoryAt((Activity) delegate, spannableStringBuilder, comment.content);
            commentTv.setText(spannableStringBuilder);
            avatarIv.setOnClickListener(this);
            nickTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // When checkGuest returns true, the click is dropped before any other handling.
            if (AuthApi.checkGuest(v.getContext())) {
                return;
            }
            // Tapping the row or the comment text passes the commenter's nick to
            // delegate.reportSome. Avatar and nick taps open that user's detail screen instead.
            if (v == itemView || v == commentTv) {
                delegate.reportSome(comment.user.nick);
                return;
            }
            if (v == nickTv || v == avatarIv) {
                if (comment != null) {
                    UserBean userBean = comment.user;
                    UserDetailActivity_.intent((Activity) delegate).extra("userBean", userBean).start();
                }
            }
        }


    }

    private class CommentCountHolder extends RecyclerView.ViewHolder {
        private TextView countTv;

        public CommentCountHolder(View itemView) {
            super(itemView);
            countTv = (TextView) itemView.findViewById(R.id.countTv);
        }

        public void bindData() {
            // Reads postDetail at bind time, so after commentCount changes, row 1 must be rebound
            // for the new number to show.
            countTv.setText(postDetail.commentCount + "条评论");
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarIv;
        private TextView nickTv;
        private ImageView genderIv;
        private ImageView flagIv;
        private ImageView levelIv;
        private TextView timeTv;
        private TextView locationTv;
        private TextView followTv;
        private ImageView photoIv;
        private View contentLayout;
        private TextView topicTv;
        private TextView checkInTv;
        private ImageView likeIv;
        private PokerView pokerView;
        private TextView likeCountTextView;

        public HeaderHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.avatarIv);
            nickTv = (TextView) itemView.findViewById(R.id.nickTv);
            genderIv = (ImageView) itemView.findViewById(R.id.genderIv);
            flagIv = (ImageView) itemView.findViewById(R.id.flagIv);
            levelIv = (ImageView) itemView.findViewById(R.id.levelIv);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            locationTv = (TextView) itemView.findViewById(R.id.locationTv);
            followTv = (TextView) itemView.findViewById(R.id.followTv);
            photoIv = (ImageView) itemView.findViewById(R.id.photoIv);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            topicTv = (TextView) itemView.findViewById(R.id.topicTv);
            checkInTv = (TextView) itemView.findViewById(R.id.checkInTv);
            likeIv = (ImageView) itemView.findViewById(R.id.likeIv);
            pokerView = itemView.findViewById(R.id.pokerView);
            likeCountTextView = (TextView) itemView.findViewById(R.id.likeCountTextView);
            // The PokerView is given its limit of 10 once, when the holder is created, not on each
            // bind.
            pokerView.setLimit(10);
        }

        public void bindData() {
            // With no user, the avatar, nick and gender views keep their earlier contents and
            // listeners.
            if (postDetail.user != null) {
                Glide.with(itemView).load(postDetail.user.head).apply(RequestOptions.circleCropTransform()).into(avatarIv);
                avatarIv.setOnClickListener(this);
                nickTv.setText(postDetail.user.nick);
                nickTv.setOnClickListener(this);
                // Gender 2 and 1 pick the two icons; any other value clears the image by setting
                // resource 0. The post type picks the flag icon the same way below.
                if (postDetail.user.gender == 2) {
                    genderIv.setImageResource(R.mipmap.icon_post_list_female);
                } else if (postDetail.user.gender == 1) {
                    genderIv.setImageResource(R.mipmap.icon_post_list_male);
                } else {
                    genderIv.setImageResource(0);
                }
            }

            timeTv.setText(TimeFormatter.format(postDetail.createTime));

            if (postDetail.type == 1) {
                flagIv.setImageResource(R.mipmap.icon_post_list_recommend);
            } else if (postDetail.type == 2) {
                flagIv.setImageResource(R.mipmap.icon_post_list_hot);
            } else {
                flagIv.setImageResource(0);
            }

            // Shows "city·address" when an address exists, else the city, else the region. For
            // example, with an empty address and empty city, the region text is shown.
            if (TextUtils.isEmpty(postDetail.address)) {
                if (TextUtils.isEmpty(postDetail.city)) {
                    locationTv.setText(postDetail.region);
                } else {
                    locationTv.setText(postDetail.city);
                }
            } else {
                locationTv.setText(postDetail.city + "·" + postDetail.address);
            }

            // -1 hides the button, 0 shows it unselected with a click listener, and 1 shows it
            // selected with the followed label.
            if (following == -1) {
                followTv.setVisibility(View.GONE);
            } else {
                followTv.setVisibility(View.VISIBLE);
                if (following == 0) {
                    followTv.setSelected(false);
                    followTv.setText("+ 关注");
                    followTv.setOnClickListener(this);
                } else if (following == 1) {
                    followTv.setSelected(true);
                    followTv.setText("已关注");
                }
            }

            // Gives the photo the transition name "photo", so a shared-element activity transition
            // using that name can match this view.
            ViewCompat.setTransitionName(photoIv, "photo");
            if (postDetail.mediaType == 0) {
                photoIv.setVisibility(View.GONE);
            } else if (postDetail.mediaType == 1) {
                photoIv.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = photoIv.getLayoutParams();
                if (layoutParams == null) {
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                    layoutParams = new ViewGroup.LayoutParams(
                            -1, -2
                    );
                }
                if (postDetail.mediaInfo != null) {
                    layoutParams.width = UIUtils.getScreenWidth(photoIv.getContext());
                    layoutParams.height = (int) ((float) postDetail.mediaInfo.h / (float) postDetail.mediaInfo.w * layoutParams.width);
                }
                Glide.with(itemView).load(postDetail.cover).into(photoIv);
            } else if (postDetail.mediaType == 2) {
                photoIv.setVisibility(View.GONE);
                Glide.with(itemView).load(postDetail.cover).into(photoIv);
            }

            // The content block is hidden only when there is neither text nor a check-in report.
            // Otherwise the text row and the check-in row are each shown or hidden on their own.
            if (TextUtils.isEmpty(postDetail.content) && postDetail.report==null) {
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(postDetail.content)) {
                    topicTv.setVisibility(View.VISIBLE);
                    topicTv.setMovementMethod(new LinkMovementMethod());
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(postDetail.content);
                    AtTopicUtils.categoryAt((Activity) delegate, spannableStringBuilder, postDetail.content);
                    // At-mention and topic handling both run on the same builder, so the text view
                    // gets one combined spannable.
                    AtTopicUtils.categoryTopic((Activity) delegate, spannableStringBuilder, postDetail.content);
                    topicTv.setText(spannableStringBuilder);
                } else {
                    topicTv.setVisibility(View.GONE);
                }
                if (postDetail.report != null) {
                    checkInTv.setVisibility(View.VISIBLE);
                    checkInTv.setText(postDetail.report.name);
                } else {
                    checkInTv.setVisibility(View.GONE);
                }
                checkInTv.setOnClickListener(this);
            }

            // Computes -10 times scaledDensity, e.g. -30 px at a scaledDensity of 3.0, then casts
            // it to int for the PokerView divider.
            float dividerHeight = -10 * itemView.getResources().getDisplayMetrics().scaledDensity;
            pokerView.setDivider((int) dividerHeight);
            // A new PokerAdapter on every bind makes the PokerView read the current supporters
            // list.
            pokerView.setAdapter(new PokerAdapter());
            // Shows the count with its suffix only when it is positive, e.g. 5 gives "5个赞". Zero
            // or less leaves the text empty.
            likeCountTextView.setText(postDetail.supportCount > 0 ? String.format("%s个赞", postDetail.supportCount) : "");
            // An already-liked post gets no like listener, so no like request can start from this
            // view.
            if (postDetail.support == 1) {
                likeIv.setSelected(true);
                likeIv.setOnClickListener(null);
            } else {
                likeIv.setSelected(false);
                likeIv.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (AuthApi.checkGuest(v.getContext())) {
                return;
            }
            if (v == likeIv) {
                // The selected state is set before the request is sent, so a second tap while one
                // is pending returns here.
                if (likeIv.isSelected()) {
                    return;
                }
                likeIv.setSelected(true);
                // The view shows supportCount + 1 at once. postDetail itself is only incremented
                // when the server replies with code 0.
                likeCountTextView.setText(String.format("%s个赞", postDetail.supportCount + 1));
                String url = HiApplication.DOMAIN + "/post/addSupport.do";

                FormBody body = new FormBody.Builder()
                        .add("postId", String.valueOf(postDetail.id))
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                OKHttp.Builder build = new OKHttp.Builder(this);

                build.cacheType(0).build().enqueue(request, new ResponseCallback<BaseEntity>() {

                    @Override
                    public void onResponse(int i, BaseEntity baseEntity) throws Exception {
                        // A non-zero code returns without touching supporters or postDetail.
                        if(i!=0){
                            return;
                        }
                        // Builds a supporter from the signed-in user's stored head and nick,
                        // appends it to the shared list, and rebuilds the PokerView adapter so the
                        // new avatar appears.
                        UserPrefs_ userPrefs = new UserPrefs_(v.getContext());
                        Supporter supporter = new Supporter();
                        supporter.head = userPrefs.head().get();
                        supporter.nick = userPrefs.nick().get();

                        supporters.add(supporter);
                        pokerView.setAdapter(new PokerAdapter());

                        // Row 0 is the header. postDetail.support and supportCount are updated in
                        // this same callback.
                        notifyItemChanged(0);
                        postDetail.support = 1;
                        postDetail.supportCount++;
                        // The event carries the post's updated like state and both counts, so
                        // subscribers on the default EventBus can bring their copies of this post
                        // in line.
                        PostDataChangeEvent postDataChangeEvent = new PostDataChangeEvent();
                        postDataChangeEvent.postId = postDetail.id;
                        postDataChangeEvent.commentCount = postDetail.commentCount;
                        postDataChangeEvent.like = postDetail.support;
                        postDataChangeEvent.likeCount = postDetail.supportCount;
                        EventBus.getDefault().post(postDataChangeEvent);
                    }
                });


            } else if (v == checkInTv) {
                // checkInTv only gets this listener inside the branch that shows contentLayout.
                RedirectUtils.routeUrl((Activity) delegate, postDetail.report.uri);
            } else if (v == followTv) {
                // The follow listener is only attached while following is 0.
                String url = HiApplication.DOMAIN + "/relationship/follow.do";

                FormBody body = new FormBody.Builder()
                        .add("targetUid", String.valueOf(postDetail.user.id))
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                OKHttp.Builder build = new OKHttp.Builder(this);

                build.cacheType(0).build().enqueue(request, new ResponseCallback<BaseEntity>() {

                    @Override
                    public void onResponse(int i, BaseEntity baseEntity) throws Exception {
                        if(i!=0){
                            return;
                        }
                        // Setting the adapter-wide state makes later header binds show the
                        // followed button. The button is also updated in place at once.
                        following = 1;
                        followTv.setSelected(true);
                        followTv.setText("已关注");

                        // addOrRemove 1 with the author's id is posted on the default EventBus for
                        // other follow-state subscribers.
                        FollowChangeEvent event = new FollowChangeEvent();
                        event.addOrRemove = 1;
                        event.id = postDetail.user.id;
                        EventBus.getDefault().post(event);
                    }
                });
            } else if (v == nickTv || v == avatarIv) {
                if (postDetail != null) {
                    UserBean userBean = postDetail.user;
                    UserDetailActivity_.intent((Activity) delegate).extra("userBean", userBean).start();
                }
            }
        }

    }

    /**
     * Feeds supporter avatars to the PokerView. Both the count and each view come straight from
     * the shared supporters list at call time.
     */
    private class PokerAdapter extends PokerView.Adapter {

        @Override
        public int getCount() {
            return supporters == null ? 0 : supporters.size();
        }

        @Override
        public View getView(ViewGroup parent, int position) {
            ImageView imageView = new ImageView(parent.getContext());
            // Each call builds a new 35 dp square ImageView. The avatar is loaded with Glide,
            // centre-cropped, then transformed by GlideCircleBorderTransform with 2 dp in px and
            // -1 as arguments.
            int wh = UIUtils.dip2px(35);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(wh, wh));

            Glide.with(imageView).load(supporters.get(position).head).apply(new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleBorderTransform(UIUtils.dip2px(2), -1))).into(imageView);

            return imageView;
        }
    }
}
