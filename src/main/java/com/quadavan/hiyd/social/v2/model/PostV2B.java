/*
 * Post summary with the author, location, media, counters, a circle type and a report entry;
 * CirclePostResponse returns its list of these as its items.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.hiyd.social.model.PostBean;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

public class PostV2B extends BaseEntity {

    public ArrayList<Post.Media> medias;
    public String title;
    public String content;
    public String city;
    public String region;
    public int essenceType;

    public int circleType;

    public long createTime;
    public int commentCount;
    public int supportCount;
    public UserBean user;
    public PostBean.Report report; //防伪
}
