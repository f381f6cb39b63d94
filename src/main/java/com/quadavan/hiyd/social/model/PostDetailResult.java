/*
 * Carries a post with its comments, supporters and follow state; getItems pages over the comments
 * for TimelineResponse.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.net.response.TimelineResponse;

import java.util.List;

public class PostDetailResult extends TimelineResponse {
    public PostBean post;
    public List<Comment> comments;

    public int next;
    public long timeline;

    public List<Supporter> supporters;
    public int following;

    @Override
    public List getItems() {
        return comments;
    }
}
