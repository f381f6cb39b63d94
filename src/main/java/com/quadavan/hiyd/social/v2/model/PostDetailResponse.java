/*
 * Wraps one post with two int flags, supporting and favoring.
 */
package com.quadavan.hiyd.social.v2.model;

import java.io.Serializable;

public class PostDetailResponse implements Serializable {
    public Post post;
    public int supporting;
    public int favoring;
}
