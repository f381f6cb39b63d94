/*
 * Holds the views shared by both post row styles and fills the parts they have in common: a strip
 * of media thumbnails, a single cover image, and the like count, comment count and essence marker.
 * The constructor looks up every view once and works out thumbnail heights from the screen width.
 * Subclasses override bindData and call these helpers from it. bindImage empties the strip before
 * refilling it, since a recycled holder still carries the previous post's thumbnails.
 */
package com.quadavan.hiyd.social.v2.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.v2.model.Post;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.util.UIUtils;

import java.util.List;

public class BasePostHolder< T extends BaseEntity> extends RecyclerView.ViewHolder {
    protected ImageView avatarImageView;
    protected TextView titleTextView;
    protected TextView supportCountTextView;
    protected TextView commentCountTextView;
    protected TextView contentTextView;
    protected LinearLayout imageContainer;
    protected ImageView essenceImageView;
    protected ImageView video;
    private int twoPictureHeight;
    private int threePictureHeight;

    public BasePostHolder(View itemView) {
        super(itemView);
        // Row height for up to two thumbnails is the screen width less UIUtils.dip2px(25), halved.
        // For example, a 1080-pixel screen with dip2px(25) returning 75 gives (1080 - 75) / 2 =
        // 502.
        twoPictureHeight = (UIUtils.getScreenWidth(itemView.getContext()) - UIUtils.dip2px(24 + 1)) / 2;
        // The same idea applies for three across with dip2px(30): (1080 - 90) / 3 = 330 when that
        // call returns 90.
        threePictureHeight = (UIUtils.getScreenWidth(itemView.getContext()) - UIUtils.dip2px(24 + 6)) / 3;
        avatarImageView = (ImageView) itemView.findViewById(R.id.avatarImageView);
        titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        supportCountTextView = (TextView) itemView.findViewById(R.id.supportCountTextView);
        commentCountTextView = (TextView) itemView.findViewById(R.id.commentCountTextView);
        contentTextView = (TextView) itemView.findViewById(R.id.contentTextView);
        imageContainer = (LinearLayout) itemView.findViewById(R.id.imageContainer);
        essenceImageView = (ImageView) itemView.findViewById(R.id.essenceImageView);
        video = (ImageView) itemView.findViewById(R.id.video);
    }

    public void bindImage(List<Post.Media> medias) {
        // Clears the thumbnails and the play icon left by an earlier bind before anything else, so
        // an empty or null list leaves no stale images.
        imageContainer.removeAllViews();
        video.setImageResource(0);
        if (medias == null || medias.isEmpty()) {
            imageContainer.setVisibility(View.GONE);
            return;
        }
        imageContainer.setVisibility(View.VISIBLE);
        // With three or more media, exactly the first three are drawn, each with zero width and
        // weight 1 so they split the row evenly; any further media are not shown.
        if (medias.size() > 2) {
            int h = threePictureHeight;
            Context context = itemView.getContext();
            for (int i = 0; i < 3; i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, h, 1);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(0xffdedede);
                imageContainer.addView(imageView);
                Post.Media media = medias.get(i);
                // Type 1 media load their url directly; every other type loads its cover image
                // instead.
                String uri = (media.mediaType == 1) ? media.url : media.cover;
                Glide.with(context).load(uri).into(imageView);
                // Type 2 also puts the play icon on the shared video view, which is set once per
                // row, not per thumbnail.
                if (media.mediaType == 2) {
                    video.setImageResource(R.mipmap.training_play);
                    video.setVisibility(View.VISIBLE);
                }
            }
        } else {
            int count = medias.size();
            // One or two media use the taller half-width height. A type 1 item gets a fixed half
            // width while any other type stretches by weight, so a lone type 2 item fills the row
            // and a lone type 1 item takes half.
            int h = twoPictureHeight;
            int w = (UIUtils.screenWidth - UIUtils.dip2px(24 + 1)) / 2;
            Context context = itemView.getContext();
            for (int i = 0; i < count; i++) {
                Post.Media media = medias.get(i);
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams;
                if (media.mediaType == 1) {
                    layoutParams = new LinearLayout.LayoutParams(w, h);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(0, h, 1);
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(0xffdedede);
                imageContainer.addView(imageView);
                String uri = (media.mediaType == 1) ? media.url : media.cover;
                Glide.with(context).load(uri).into(imageView);
                if (media.mediaType == 2) {
                    video.setImageResource(R.mipmap.training_play);
                    video.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void bindSingleImage(String cover) {
        // An empty or null cover hides the container but keeps its child views, which stay hidden
        // until a later bind.
        if (TextUtils.isEmpty(cover)) {
            imageContainer.setVisibility(View.GONE);
            return;
        }
        imageContainer.removeAllViews();
        imageContainer.setVisibility(View.VISIBLE);
        // Width and height are both the screen width minus dip2px(25), halved, read from
        // UIUtils.screenWidth and getScreenWidth respectively.
        int w = (UIUtils.screenWidth - UIUtils.dip2px(24 + 1)) / 2;
        int h = (UIUtils.getScreenWidth(itemView.getContext()) - UIUtils.dip2px(24 + 1)) / 2;
        ImageView imageView = new ImageView(itemView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xffdedede);
        imageContainer.addView(imageView);
        Glide.with(imageView).load(cover).into(imageView);
    }

    public void bindSupportAndComment(int supportCount, int commentCount, int type) {
        // Zero or negative counts hide their text view rather than showing 0; only type 1 shows
        // the essence marker and any other value hides it.
        if (supportCount > 0) {
            supportCountTextView.setVisibility(View.VISIBLE);
            supportCountTextView.setText(String.valueOf(supportCount));
        } else {
            supportCountTextView.setVisibility(View.GONE);
        }
        if (commentCount > 0) {
            commentCountTextView.setVisibility(View.VISIBLE);
            commentCountTextView.setText(String.valueOf(commentCount));
        } else {
            commentCountTextView.setVisibility(View.GONE);
        }
        //精华帖
        if (type == 1) {
            essenceImageView.setVisibility(View.VISIBLE);
        } else {
            essenceImageView.setVisibility(View.GONE);
        }
    }

    /**
     * This default is empty; PostHolderA and PostHolderB override it, and a holder that does not
     * override it leaves the row unbound.
     */
    public void bindData(T postBean) {
    }
}
