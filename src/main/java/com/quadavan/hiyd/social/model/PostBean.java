/*
 * Models one post for listing and for local posting: content, counters, author, comments, media,
 * location, a server code and message, and a local state plus temp flag.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class PostBean extends BaseEntity {

    public boolean isTemp;

    /**
     * A new PostBean starts as SUCCESS, so only code that sets POSTING or FAILED marks it
     * otherwise.
     */
    public PostState postState = PostState.SUCCESS;

    public enum PostState {
        POSTING,
        FAILED,
        SUCCESS
    }

    /**
     * The three media constants are plain ints, 0 to 2, kept beside the int mediaType field.
     */
    public static final int MEDIA_NONE = 0;

    public static final int MEDIA_IMG = 1;

    public static final int MEDIA_VIDEO = 2;

    /**
     * The constant is negative and sits beside the int code field that a result can carry.
     */
    public static final int CONTAINS_SENSITIVE_WORDS = -1007;

    public long createTime;

    public int type;

    public String content;
    public int support;
    public int supportCount;
    public int commentCount;
    public int shareCount;
    public UserBean user;
    public List<Comment> comments;


    public PostMediaInfo mediaInfo;
    public int mediaType;
    public String cover;

    public int code;
    public String msg;
    public Report report;

    public double latitude;
    public double longitude;
    public String region;
    public String city;
    public String address;

    public static class Report  implements Serializable {
        public String name;
        public String uri;
    }
}
