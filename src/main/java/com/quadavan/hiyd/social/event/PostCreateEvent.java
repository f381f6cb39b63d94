/*
 * Describes a created post; one constructor sets uploadUrl, the other circleId, and the field not
 * set stays null or 0.
 */
package com.quadavan.hiyd.social.event;

public class PostCreateEvent {
    public long postId;
    public String uploadUrl;
    public long circleId;

    public PostCreateEvent(long postId, String uploadUrl) {
        this.postId = postId;
        this.uploadUrl = uploadUrl;
    }

    public PostCreateEvent(long postId,long circleId) {
        this.postId = postId;
        this.circleId = circleId;
    }
}
