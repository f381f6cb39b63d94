/*
 * Entity holding only a picture URL and a URI string.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.BaseEntity;

public class PostAdResponse extends BaseEntity {
    public String pic;
    public String uri;
}
