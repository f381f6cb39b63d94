/*
 * A topic entity that adds only a name to BaseEntity.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

public class Topic extends BaseEntity {
    public String name;
}
