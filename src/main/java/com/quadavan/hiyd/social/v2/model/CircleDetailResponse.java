/*
 * Serializable detail of one circle: the circle itself, a cover with a picture and named posts, a
 * user list, and a joining flag read against UNJOIN and JOINED.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleDetailResponse implements Serializable {

    public static final int UNJOIN = 0, JOINED = 1;
    public int joining;//0:未加入 1:已加入

    public Circle circle;
    public Cover cover;
    public ArrayList<UserBean> users;

    public static class Cover implements Serializable {
        public String pic;
        public ArrayList<Post> posts;
    }

    public static class Post extends BaseEntity {
        public String name;
    }
}
