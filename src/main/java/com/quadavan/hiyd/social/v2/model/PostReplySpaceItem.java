/*
 * Reply-area header row holding the comment count, typed TYPE_REPLY_SPACE by its constructor.
 */
package com.quadavan.hiyd.social.v2.model;

public class PostReplySpaceItem extends PostItem {

    public int commentCount;

    public PostReplySpaceItem() {
        type = TYPE_REPLY_SPACE;
    }
}
