/*
 * Binds an image row sized to the screen width minus 20dp, with the height scaled by the media's
 * aspect ratio. Media of any type except 3 load the full URL at once, with the play, progress and
 * gif badges hidden. Type 3 first shows the cover with the play and gif badges, and loads the full
 * URL only when play is tapped; a spinner shows until Glide reports success or failure.
 * VideoViewHolder extends this class and replaces bind.
 */
package com.quadavan.hiyd.social.v2.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.v2.model.Post;
import com.quadavan.hiyd.social.v2.model.PostImageItem;
import com.quadavan.library.util.UIUtils;

public class ImageViewHolder extends PostItemBaseViewHolder<PostImageItem> {

    ImageView imageView;
    ImageView play;
    ProgressBar progressBar;
    View gif;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        play = (ImageView) itemView.findViewById(R.id.play);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        gif = itemView.findViewById(R.id.gif);
    }

    public void bind(final PostImageItem item) {
        Post.Media media = item.media;
        if (media != null) {
            // Example: with a 1080 px screen, and dip2px(20) returning 60, maxWidth is 1080 - 60 =
            // 1020.
            int maxWidth = UIUtils.screenWidth - UIUtils.dip2px(20);
            // Keeps the media's aspect ratio. For example, maxWidth 1020 and media of 2000×1000
            // give 1020 / 2000 * 1000 = 510. The 1.0f makes the division floating point, so the
            // fraction that integer division would drop is kept.
            int height = (int) (maxWidth * 1.0f / media.width * media.height);
            // FrameLayout.LayoutParams are used, so the image's parent is expected to be a
            // FrameLayout. The size is fixed before loading starts.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(maxWidth, height));

            // Every type except 3 takes this branch, both IMG and VIDEO included.
            if (media.mediaType != 3) {  //img
                play.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                gif.setVisibility(View.GONE);
                try {
                    // The memory cache is skipped and only the source data is cached on disk. Any
                    // exception from the Glide call is printed, and the row stays without an
                    // image.
                    Glide.with(this.itemView.getContext()).load(media.url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {  //gif
                // All three badges are set on every bind because rows are recycled across items.
                play.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                gif.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this.itemView.getContext()).load(item.media.cover).skipMemoryCache(true).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new listener replaces the old one on each bind, so a recycled row's tap loads
                // its current item's URL.
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the tapped play button and shows the spinner until one of the
                        // listener callbacks below hides it.
                        v.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        try {
                            Glide.with(itemView).load(item.media.url).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    // Returning false leaves the result to Glide's normal target
                                    // handling; the listener only hides the spinner.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
