/*
 * Video row that reuses ImageViewHolder's view lookups but replaces bind. It sizes the whole item
 * to the media's aspect ratio and hands the URL to a GSY player.
 */
package com.quadavan.hiyd.social.v2.vh;

import android.view.View;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.v2.model.PostImageItem;
import com.quadavan.library.util.UIUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class VideoViewHolder extends ImageViewHolder {
    StandardGSYVideoPlayer videoView;

    public VideoViewHolder(View itemView) {
        super(itemView);
        videoView = (StandardGSYVideoPlayer) itemView.findViewById(R.id.custom_videoplayer_standard);
    }

    public void bind(final PostImageItem item) {
        if (item.media != null) {
            int maxWidth = UIUtils.screenWidth - UIUtils.dip2px(20);
            int height = (int) (maxWidth * 1.0f / item.media.width * item.media.height);
            // Only the item's height is changed, in place on its existing layout params, using the
            // same math as ImageViewHolder.
            itemView.getLayoutParams().height = height;

            // The true flag has the player cache while playing, and the title is left empty.
            videoView.setUp(item.media.url, true, "");
        }
    }
}
