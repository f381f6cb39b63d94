/*
 * Holds a list of hot topics as one result entity.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class AllTopicResult extends BaseEntity {
    public List<HotTopic> list;
}
