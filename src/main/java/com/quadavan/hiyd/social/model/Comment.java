/*
 * Holds one comment: creation time, text, author and floor number.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

public class Comment extends BaseEntity {
    public long createTime;
    public String content;
    public UserBean user;
    public int floor;
}
