/*
 * Binds a PostV2A post into the list-style row: an optional from bar naming the users, circle or
 * tags the post came through, plus the title, content, counts and media. The from text is built in
 * a StringBuilder and then wrapped in a SpannableStringBuilder, so one stretch of it (the circle
 * name or the tag names) is drawn in a highlight colour. Tapping the bar opens the matching
 * circle, user or tag page. Tapping anywhere else on the row opens the post's detail page.
 */
package com.quadavan.hiyd.social.v2.adapter.holder;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.v2.CircleDetailActivity_;
import com.quadavan.hiyd.social.v2.PostDetailActivity_;
import com.quadavan.hiyd.social.v2.TagDetailActivity_;
import com.quadavan.hiyd.social.v2.model.Circle;
import com.quadavan.hiyd.social.v2.model.PostV2A;
import com.quadavan.library.recyclerview.OnViewClickListener;

public class PostHolderA extends BasePostHolder<PostV2A> {
    protected View titleLayout;
    protected RelativeLayout fromLayout;
    protected TextView fromTextView;

    /**
     * Looks up the views this layout adds on top of the base ones, so the layout must contain
     * fromLayout, fromTextView and title_layout.
     */
    public PostHolderA(View itemView, OnViewClickListener viewClickListener) {
        super(itemView);
        fromLayout = itemView.findViewById(R.id.fromLayout);
        fromTextView = itemView.findViewById(R.id.fromTextView);
        titleLayout = itemView.findViewById(R.id.title_layout);
    }

    public void bindData(final PostV2A postBean) {
        // A null bar hides the from row entirely, so a recycled row never shows the previous
        // post's source.
        if (postBean.bar == null) {
            fromLayout.setVisibility(View.GONE);
        } else {
            // User bars name who posted, saved or liked, a tag bar names tags, and any other type
            // hides the bar.
            switch (postBean.bar.type) {
                case PostV2A.USER_POST:
                    setFromUserBar(postBean.bar, "发布");
                    break;
                case PostV2A.USER_COLLECT:
                    setFromUserBar(postBean.bar, "收藏");
                    break;
                case PostV2A.USER_SUPPORT:
                    setFromUserBar(postBean.bar, "点赞");
                    break;
                case PostV2A.TAG:
                    setFromTagBar(postBean.bar, "标签");
                    break;
                default:
                    fromLayout.setVisibility(View.GONE);
            }
        }
        // The title block hides only when the title is empty and both counts are zero; a single
        // like is enough to keep it visible.
        if (TextUtils.isEmpty(postBean.title) && postBean.supportCount == 0 && postBean.commentCount == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        titleTextView.setText(postBean.title);
        if (!TextUtils.isEmpty(postBean.content)) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(postBean.content);
        } else {
            contentTextView.setVisibility(View.GONE);
        }
        bindSupportAndComment(postBean.supportCount, postBean.commentCount, postBean.essenceType);
        bindImage(postBean.medias);
        // A fresh listener is set on every bind and captures this postBean, so a recycled row
        // opens the post it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity_.intent(v.getContext()).postId(postBean.id).start();
            }
        });
    }

    /**
     * Expects fromBar.array to be non-null. The no-circle branch also reads its first entry, so an
     * empty array there throws IndexOutOfBoundsException.
     */
    public void setFromUserBar(PostV2A.FromBar fromBar, String content) {
        fromLayout.setVisibility(View.VISIBLE);
        Glide.with(itemView)
                .load(fromBar.icon)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarImageView);
        StringBuilder builder = new StringBuilder();
        builder.append("来自");
        for (PostV2A.From from : fromBar.array) {
            builder.append(from.name).append(" ");
        }
        if (fromBar.circle != null) {
            builder.append("在 ");
            // index and index2 bracket just the circle name. With names A and B and circle Run,
            // the text before the name is 来自A B 在 with length 8, so the span covers positions 8 to
            // 11.
            int index = builder.length();
            builder.append(fromBar.circle.name);
            int index2 = builder.length();
            builder.append(" ").append(content).append("的文章");
            SpannableStringBuilder spannable = new SpannableStringBuilder(builder);
            ForegroundColorSpan span = new ForegroundColorSpan(0xff86cd4c);
            spannable.setSpan(span, index, index2, Spanned.SPAN_INTERMEDIATE);
            fromTextView.setText(spannable);
            Circle circle = fromBar.circle;
            fromLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleDetailActivity_.intent(v.getContext()).circleId(circle.id).circleName(circle.name).start();
                }
            });

        } else {
            // Without a circle the whole text stays plain and the bar links to the first listed
            // user.
            builder.append(" ").append(content).append("的文章");
            fromTextView.setText(builder);
            long uid = fromBar.array.get(0).id;
            fromLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailActivity_.intent(v.getContext()).targetUid(uid).start();
                }
            });
        }
    }

    public void setFromTagBar(PostV2A.FromBar fromBar, String content) {
        // A missing or empty tag list returns before fromLayout is touched, so the bar keeps
        // whatever visibility, text and listener the row already had.
        if (fromBar == null || fromBar.array == null || fromBar.array.isEmpty()) {
            return;
        }
        fromLayout.setVisibility(View.VISIBLE);
        Glide.with(itemView)
                .load(fromBar.icon)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarImageView);
        StringBuilder builder = new StringBuilder();
        builder.append("来自").append(content).append(" ");
        // Here the span covers the tag names and their trailing spaces. With content 标签 and one
        // tag yoga, index is 5 and index2 is 10.
        int index = builder.length();
        for (PostV2A.From from : fromBar.array) {
            builder.append(from.name).append(" ");
        }
        int index2 = builder.length();
        builder.append("的文章");

        SpannableStringBuilder spannable = new SpannableStringBuilder(builder);
        ForegroundColorSpan span = new ForegroundColorSpan(0xff86cd4c);
        spannable.setSpan(span, index, index2, Spanned.SPAN_INTERMEDIATE);
        fromTextView.setText(spannable);
        // Only the first tag's id is used for the tap target, however many tags are shown.
        long tagId = fromBar.array.get(0).id;
        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagDetailActivity_.intent(v.getContext()).tagId(tagId).start();
            }
        });
    }
}
