/*
 * Timeline response that returns its comment list as the items, or null when the list is absent.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.net.response.TimelineResponse;

import java.util.List;

public class PostCommentResponse extends TimelineResponse {

    public List<PostComment> list;

    @Override
    public List getItems() {
        return list;
    }
}
