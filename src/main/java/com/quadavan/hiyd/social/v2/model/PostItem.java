/*
 * Base row model for the post detail list. Each subclass sets type in its constructor to one of
 * the codes below, which are grouped by tens for title, content, replies and report.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.BaseEntity;

/**
 *
 * 标题
 * 内容
 * 回复区
 * 回复1
 * 回复2
 * ...
 * 防伪
 *
 */
public class PostItem extends BaseEntity {

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_CONTENT_TEXT = 10;
    public static final int TYPE_CONTENT_IMAGE = 11;
    public static final int TYPE_CONTENT_VIDEO = 12;
    public static final int TYPE_REPLY_SPACE = 20;
    public static final int TYPE_REPLY = 21;
    public static final int TYPE_REPORT = 30;

    public int type;
}
