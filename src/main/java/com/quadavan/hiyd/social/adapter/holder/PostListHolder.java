/*
 * Binds one post row of a social feed: author avatar, nickname, gender and flag icons, location,
 * time, an optional photo, text with tappable parts, a check-in label, comment previews and like,
 * comment and share counts. The constructor finds every view once and registers the holder as
 * click listener for the tappable ones. bindData then fills them from a PostBean and needs a live
 * Activity, both for the screen width and for starting detail screens. Because RecyclerView reuses
 * holders, most branches set visibility or images explicitly so that values from an earlier post
 * do not linger.
 */
package com.quadavan.hiyd.social.adapter.holder;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.TimeFormatter;
import com.quadavan.hiyd.common.widget.CustomLinkMovementMethod;
import com.quadavan.hiyd.social.AtTopicUtils;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.model.Comment;
import com.quadavan.hiyd.social.model.PostBean;
import com.quadavan.hiyd.social.v2.PostDetailActivity_;
import com.quadavan.library.recyclerview.BaseViewHolder;
import com.quadavan.library.recyclerview.OnViewClickListener;
import com.quadavan.library.util.UIUtils;

public class PostListHolder extends BaseViewHolder {
    protected ImageView avatarIv;
    protected TextView nickTv;
    protected ImageView genderIv;
    protected ImageView flagIv;
    protected ImageView levelIv;
    protected TextView locationTv;
    protected TextView timeTv;
    protected ImageView photoIv;
    protected View contentLayout;
    protected TextView topicTv;
    protected TextView checkInTv;
    protected LinearLayout commentLayout;
    protected LinearLayout optionLayout;
    protected LinearLayout likeLayout;
    protected LinearLayout commentCountLayout;
    protected LinearLayout shareLayout;
    protected TextView likeTv;
    protected TextView commentCountTv;
    protected TextView shareTv;
    protected ImageView moreImageView;

    public PostListHolder(View itemView, OnViewClickListener listener) {
        super(itemView, listener);

        avatarIv = itemView.findViewById(R.id.avatarIv);
        nickTv = itemView.findViewById(R.id.nickTv);
        genderIv = itemView.findViewById(R.id.genderIv);
        flagIv = itemView.findViewById(R.id.flagIv);
        levelIv = itemView.findViewById(R.id.levelIv);
        locationTv = itemView.findViewById(R.id.locationTv);
        timeTv = itemView.findViewById(R.id.timeTv);
        photoIv = itemView.findViewById(R.id.photoIv);
        contentLayout = itemView.findViewById(R.id.contentLayout);
        topicTv = itemView.findViewById(R.id.topicTv);
        checkInTv = itemView.findViewById(R.id.checkInTv);
        commentLayout = itemView.findViewById(R.id.commentLayout);
        optionLayout = itemView.findViewById(R.id.optionLayout);
        likeLayout = itemView.findViewById(R.id.likeLayout);
        commentCountLayout = itemView.findViewById(R.id.commentCountLayout);
        shareLayout = itemView.findViewById(R.id.shareLayout);
        likeTv = itemView.findViewById(R.id.likeTv);
        commentCountTv = itemView.findViewById(R.id.commentCountTv);
        shareTv = itemView.findViewById(R.id.shareTv);
        moreImageView = itemView.findViewById(R.id.moreImageView);

        // Passing this means BaseViewHolder must be a View.OnClickListener; these views all share
        // that one handler.
        checkInTv.setOnClickListener(this);
        photoIv.setOnClickListener(this);
        avatarIv.setOnClickListener(this);
        nickTv.setOnClickListener(this);

        // Layouts without the action bar lack commentCountLayout; when it exists, share, like and
        // more views are not null-checked, so they must exist as well.
        if (commentCountLayout != null) {
            commentCountLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            moreImageView.setOnClickListener(this);
        }
    }



    public void bindData(final PostBean postBean, final Activity activity) {
        // Returns before touching any view when post or activity is null, so the row keeps
        // whatever an earlier bind left in it.
        if (postBean == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (postBean.user!=null&&postBean.user != null) {
            Glide.with(itemView).load(postBean.user.head).apply(RequestOptions.circleCropTransform()).into(avatarIv);
            nickTv.setText(postBean.user.nick);

            // gender 2 and 1 pick an icon and any other value clears the image with resource 0;
            // post type 1 and 2 work the same way for the recommend and hot flags.
            if (postBean.user.gender == 2) {
                genderIv.setImageResource(R.mipmap.icon_post_list_female);
            } else if (postBean.user.gender == 1) {
                genderIv.setImageResource(R.mipmap.icon_post_list_male);
            } else {
                genderIv.setImageResource(0);
            }

            if (postBean.type == 1) {
                flagIv.setImageResource(R.mipmap.icon_post_list_recommend);
            } else if (postBean.type == 2) {
                flagIv.setImageResource(R.mipmap.icon_post_list_hot);
            } else {
                flagIv.setImageResource(0);
            }
        }

        // Uses "city·address" when an address exists, otherwise city alone, otherwise region; for
        // example an empty address and empty city show the region.
        if (TextUtils.isEmpty(postBean.address)) {
            if (TextUtils.isEmpty(postBean.city)) {
                locationTv.setText(postBean.region);
            } else {
                locationTv.setText(postBean.city);
            }
        } else {
            locationTv.setText(postBean.city + "·" + postBean.address);
        }

        timeTv.setText(TimeFormatter.format(postBean.createTime));

        // mediaType 0 hides the photo, 1 shows it sized to the media's aspect ratio, and 2 hides
        // it while still starting the cover load; other values leave its visibility unchanged.
        if (postBean.mediaType == 0) {
            photoIv.setVisibility(View.GONE);
        } else if (postBean.mediaType == 1) {
            photoIv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = photoIv.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (postBean.mediaInfo != null) {
                // Width becomes the full screen width and height keeps the media's h/w ratio:
                // 800×600 media on a 1080-px screen gives 600/800×1080 = 810. Casting w to float
                // keeps the ratio from truncating to 0 under integer division.
                params.width = UIUtils.getScreenWidth(activity);
                params.height = (int) (postBean.mediaInfo.h / (float) postBean.mediaInfo.w * params.width);
            }
            Glide.with(itemView).load(postBean.cover).into(photoIv);
        } else if (postBean.mediaType == 2) {
            photoIv.setVisibility(View.GONE);
            Glide.with(itemView).load(postBean.cover).into(photoIv);
        }

        // The content block is hidden only when the post has neither text nor a check-in report.
        if (TextUtils.isEmpty(postBean.content)&&postBean.report==null) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(postBean.content)) {
                // Newlines become two spaces and U+FFFC object replacement characters are removed
                // before the spannable is built from the result.
                String tempContent=postBean.content.replace("\n", "  ");
                String content =tempContent.replace("\uFFFC","");
                topicTv.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                CustomLinkMovementMethod method = new CustomLinkMovementMethod();
                // A tap on the text, as reported by CustomLinkMovementMethod, opens the detail
                // screen for this post's id.
                method.setOnTextClickListener(new CustomLinkMovementMethod.TextClickedListener() {
                    @Override
                    public void onTextClicked() {
                        if (activity==null)return;
                        PostDetailActivity_.intent(activity).extra("postId",postBean.id).start();
                    }
                });
                topicTv.setMovementMethod(method);
                // Both helpers work on the same builder before setText, so whatever they attach to
                // it is what the view shows.
                AtTopicUtils.categoryAt(activity, spannable, content);
                AtTopicUtils.categoryTopic(activity, spannable, content);
                topicTv.setText(spannable);
            } else {
                topicTv.setVisibility(View.GONE);
            }
            if (postBean.report != null) {
                checkInTv.setVisibility(View.VISIBLE);
                checkInTv.setText(postBean.report.name);
            } else {
                checkInTv.setVisibility(View.GONE);
            }
        }

        // The previews are the fixed children of commentLayout, each cast to TextView: child i
        // shows comment i, surplus children are hidden, and comments past the child count are not
        // shown.
        if (postBean.comments != null && commentLayout != null) {
            commentLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < commentLayout.getChildCount(); i++) {
                TextView commentTv = (TextView) commentLayout.getChildAt(i);
                if (i < postBean.comments.size()) {
                    commentTv.setVisibility(View.VISIBLE);
                    final Comment comment = postBean.comments.get(i);
                    if (comment.user != null) {
                        // LinkMovementMethod is needed for the ClickableSpan below to receive
                        // taps.
                        commentTv.setMovementMethod(new LinkMovementMethod());
                        String content = comment.user.nick + ": " + comment.content;
                        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                UserDetailActivity_.intent(activity).extra("userBean",comment.user).start();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xFF389BDA);
                            }
                        };
                        // The span covers the nickname plus the colon: nick "Amy" gives "Amy: hi"
                        // and a span from 0 to 4 over "Amy:", drawn in a fixed opaque color and
                        // opening that user's detail screen when tapped.
                        spannable.setSpan(clickableSpan, 0, comment.user.nick.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        AtTopicUtils.categoryAt(activity, spannable, content);
                        commentTv.setText(spannable);
                    }
                } else {
                    commentTv.setVisibility(View.GONE);
                }
            }
        } else if (commentLayout != null) {
            commentLayout.setVisibility(View.GONE);
        }

        if (likeLayout != null) {
            // The like state goes into likeLayout's tag as true or null, so a click handler can
            // read it without the PostBean.
            if (postBean.support == 1) {
                likeTv.setSelected(true);
                likeLayout.setTag(true);
            } else {
                likeTv.setSelected(false);
                likeLayout.setTag(null);
            }

            // Counts of zero or less show empty text instead of "0"; the same holds for comment
            // and share counts.
            if (postBean.supportCount > 0) {
                likeTv.setText("" + postBean.supportCount);
            } else {
                likeTv.setText("");
            }
            if (postBean.commentCount > 0) {
                commentCountTv.setText("" + postBean.commentCount);
            } else {
                commentCountTv.setText("");
            }
            if (postBean.shareCount > 0) {
                shareTv.setText("" + postBean.shareCount);
            } else {
                shareTv.setText("");
            }
        }
    }
}
