/*
 * Media block of a post; its type starts as TYPE_CONTENT_IMAGE and becomes TYPE_CONTENT_VIDEO only
 * when the given media is non-null and of type VIDEO.
 */
package com.quadavan.hiyd.social.v2.model;

public class PostImageItem extends PostItem {

    public Post.Media media;

    public PostImageItem() {
        type = TYPE_CONTENT_IMAGE;
    }

    public PostImageItem(Post.Media media) {
        this();
        this.media = media;
        if (media != null && media.mediaType == Post.Media.VIDEO) {
            type = TYPE_CONTENT_VIDEO;
        }
    }
}
