/*
 * Wraps a single Comment in the obj field of a result entity.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

public class CommentResult extends BaseEntity {
    public Comment obj;
}
