/*
 * Comment row model: a PostItem whose constructor fixes its type to TYPE_REPLY, carrying the
 * author, floor number, text, creation time and media fields.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.hiyd.social.model.UserBean;

import java.io.Serializable;

public class PostComment extends PostItem {
    public UserBean user;

    public int floor;
    public String content;

    public long createTime;

    public int mediaType;
    public String cover;
    public MediaInfo mediaInfo;

    public PostComment() {
        this.type = TYPE_REPLY;
    }

    public static class MediaInfo implements Serializable {
        public int w;
        public int h;
    }
}
