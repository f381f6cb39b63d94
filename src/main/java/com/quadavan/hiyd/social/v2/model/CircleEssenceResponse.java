/*
 * Response that groups a circle's posts into named catalogs under one description; each nested
 * post carries a title, the author's nick and uid, and an int view type.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CircleEssenceResponse extends BaseResponse {
    public String description;
    public List<Catalog> catalogs;

    public static class Catalog implements Serializable {
        public String name;
        public List<Post> posts;

        public static class Post extends BaseEntity {
            public String title;
            public String userNick;
            public int uid;
            public int viewType;
        }
    }
}
