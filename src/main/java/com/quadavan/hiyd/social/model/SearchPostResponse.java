/*
 * Search page of posts for PageResponse; getItems returns posts, each a BaseEntity with title,
 * content and creation time.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.PageResponse;

import java.util.List;

public class SearchPostResponse extends PageResponse {
    public List<Post> posts;

    @Override
    public List getItems() {
        return posts;
    }

    public static class Post extends BaseEntity {
        public String title;
        public String content;
        public long createTime;
    }
}
