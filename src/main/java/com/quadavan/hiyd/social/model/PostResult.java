/*
 * Lists posts as a TimelineResponse page whose getItems returns the posts field.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.net.response.TimelineResponse;

import java.util.List;

public class PostResult extends TimelineResponse {
    public List<PostBean> posts;

    @Override
    public List getItems() {
        return posts;
    }

}
