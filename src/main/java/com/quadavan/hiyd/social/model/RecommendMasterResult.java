/*
 * Lists recommended users, each with a following value and a few posts; Post adds only a pic
 * string to BaseEntity.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class RecommendMasterResult extends BaseEntity {
    public List<Master> list;

    public static class Master implements Serializable {
        public UserBean user;
        public int following;
        public List<Post> posts;
    }

    public static class Post extends BaseEntity {
        public String pic;
    }
}
