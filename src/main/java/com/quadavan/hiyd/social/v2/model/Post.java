/*
 * Full post model with a title, text, attached media, location, creation time, counters, author
 * and a report entry. Each media record carries a type, a source URL and a cover URL, pixel size
 * and a content index.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.hiyd.social.model.PostBean;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class Post extends BaseEntity {

    public String title;
    public String content;
    public List<Media> medias;

    public String city;
    public String region;

    public long createTime;
    public int commentCount;
    public int supportCount;
    public UserBean user;
    public PostBean.Report report; //防伪

    public static class Media implements Serializable {
        public static final int IMG = 1;
        public static final int VIDEO = 2;

        public long postId;
        public int mediaType;
        public String url;
        public String cover;

        /**
         * Width and height drive the row height in ImageViewHolder and VideoViewHolder, which
         * scale the height by the screen-based width over this width.
         */
        public int width;
        public int height;

        public int contentIndex;
    }
}
