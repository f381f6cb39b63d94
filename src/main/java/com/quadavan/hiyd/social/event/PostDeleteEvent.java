/*
 * Carries only the id of a post to drop.
 */
package com.quadavan.hiyd.social.event;

public class PostDeleteEvent {
    public long postId;

    public PostDeleteEvent(long postId) {
        this.postId = postId;
    }
}
