/*
 * Holds the comment through a WeakReference, so the event does not keep it alive and get() may
 * return null.
 */
package com.quadavan.hiyd.social.event;

import com.quadavan.hiyd.social.model.Comment;

import java.lang.ref.WeakReference;

public class PostDataChangeEvent  {
    public long postId;
    public int commentCount;
    public int like;
    public int likeCount;
    public WeakReference<Comment> comment;
}
