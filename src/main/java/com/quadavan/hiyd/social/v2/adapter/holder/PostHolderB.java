/*
 * Binds a post into the circle-style row, which shows author, time, location, a top marker and an
 * optional check-in link on top of the shared title, content, counts and media. bindDataV1 handles
 * the PostV2B model, and bindData forwards to it so callers that only know BasePostHolder reach
 * the same code. bindOldPost fills the same views from the older PostBean model, using a single
 * cover image and no title. Every bind ends by pointing the row's tap at the post detail page.
 */
package com.quadavan.hiyd.social.v2.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.common.TimeFormatter;
import com.quadavan.hiyd.social.model.PostBean;
import com.quadavan.hiyd.social.v2.PostDetailActivity_;
import com.quadavan.hiyd.social.v2.model.PostV2B;

public class PostHolderB extends BasePostHolder<PostV2B> {
    protected TextView nickTextView;
    protected TextView timeTextView;
    protected TextView locationTextView;
    protected ImageView topImageView;
    protected TextView checkInTextView;

    public PostHolderB(View itemView) {
        super(itemView);
        nickTextView = itemView.findViewById(R.id.nickTextView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        locationTextView = itemView.findViewById(R.id.locationTextView);
        topImageView = itemView.findViewById(R.id.topImageView);
        checkInTextView = itemView.findViewById(R.id.checkInTextView);
    }

    public void bindData(PostV2B postBean) {
        bindDataV1(postBean);
    }

    public void bindDataV1(PostV2B postBean) {
        // Without a user, the nick and avatar are left as they were, which on a recycled row means
        // the previous post's author.
        if (postBean.user != null) {
            nickTextView.setText(postBean.user.nick);
            Glide.with(itemView)
                    .load(postBean.user.head)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImageView);
        }

        if (TextUtils.isEmpty(postBean.title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(postBean.title);
        }

        if (!TextUtils.isEmpty(postBean.content)) {
            contentTextView.setVisibility(View.VISIBLE);
            String content = postBean.content;
            contentTextView.setText(content);
        } else {
            contentTextView.setVisibility(View.GONE);
        }
        // Passes essenceType straight through; only a value of 1 shows the essence marker.
        bindSupportAndComment(postBean.supportCount, postBean.commentCount, postBean.essenceType);
        timeTextView.setText(TimeFormatter.format(postBean.createTime));
        // Location falls back from city to region, and to a fixed label when both are empty.
        if (TextUtils.isEmpty(postBean.city)) {
            if (TextUtils.isEmpty(postBean.region)) {
                locationTextView.setText("运动星球");
            } else {
                locationTextView.setText(postBean.region);
            }
        } else {
            locationTextView.setText(postBean.city);
        }
        bindImage(postBean.medias);
        // A circleType of 1 shows topImageView, as setTop below decides.
        setTop(postBean.circleType);

        checkInTextView.setVisibility(View.GONE);
        // A report turns the check-in text into a link that hands report.uri to
        // RedirectUtils.routeUrl; the listener is set only when the text is shown.
        if (postBean.report != null) {
            checkInTextView.setVisibility(View.VISIBLE);
            checkInTextView.setText(postBean.report.name);
            checkInTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectUtils.routeUrl(v.getContext(),postBean.report.uri);
                }
            });
        } else {
            checkInTextView.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity_.intent(v.getContext()).postId(postBean.id).start();
            }
        });
    }

    public void setTop(int circleType) {
        // Only 1 shows topImageView; every other value, including the 0 that bindOldPost passes,
        // hides it.
        if (circleType == 1) {
            topImageView.setVisibility(View.VISIBLE);
        } else {
            topImageView.setVisibility(View.GONE);
        }
    }

    public void bindOldPost(PostBean postBean) {
        if (postBean.user != null) {
            nickTextView.setText(postBean.user.nick);
            Glide.with(itemView)
                    .load(postBean.user.head)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImageView);
        }
        // Old posts never show a title, and bindSupportAndComment gets type 0 so no essence marker
        // appears.
        titleTextView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(postBean.content)) {
            contentTextView.setVisibility(View.VISIBLE);
            // Newlines become two spaces so the text reads as one paragraph. U+FFFC object
            // replacement characters, which stand in for embedded objects in rich text, are
            // removed.
            String content = postBean.content.replace("\n", "  ").replace("\uFFFC", "");
            contentTextView.setText(content);
        } else {
            contentTextView.setVisibility(View.GONE);
        }
        bindSupportAndComment(postBean.supportCount, postBean.commentCount, 0);
        timeTextView.setText(TimeFormatter.format(postBean.createTime));
        if (TextUtils.isEmpty(postBean.city)) {
            if (TextUtils.isEmpty(postBean.region)) {
                locationTextView.setText("运动星球");
            } else {
                locationTextView.setText(postBean.region);
            }
        } else {
            locationTextView.setText(postBean.city);
        }
        // Old posts carry one cover string rather than a media list, so the single-image layout is
        // used.
        bindSingleImage(postBean.cover);
        setTop(0);

        if (postBean.report != null) {
            checkInTextView.setVisibility(View.VISIBLE);
            checkInTextView.setText(postBean.report.name);
            checkInTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectUtils.routeUrl(v.getContext(),postBean.report.uri);
                }
            });
        } else {
            checkInTextView.setVisibility(View.GONE);
        }
        // As in bindDataV1, the listener captures this postBean so a recycled row opens the
        // current post.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailActivity_.intent(v.getContext()).postId(postBean.id).start();
            }
        });
    }
}
