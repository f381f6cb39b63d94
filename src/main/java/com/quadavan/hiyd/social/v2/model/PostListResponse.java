/*
 * Paged response that returns its PostV2A posts as the items for the PageResponse base.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.net.response.PageResponse;

import java.util.ArrayList;
import java.util.List;

public class PostListResponse extends PageResponse {
    public ArrayList<PostV2A> posts;

    @Override
    public List getItems() {
        return posts;
    }
}
