/*
 * Timeline response that returns its list of PostV2B posts as its items, passed back as is, null
 * included.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.net.response.TimelineResponse;

import java.util.ArrayList;
import java.util.List;

public class CirclePostResponse extends TimelineResponse {

    public ArrayList<PostV2B> posts;

    @Override
    public List getItems() {
        return posts;
    }
}
