/*
 * Describes a topic by its name, cover string and post count.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

public class HotTopic extends BaseEntity {
    public String name;
    public String cover;
    public int postCount;
}
