/*
 * Groups user, hot-topic and ad lists into one result.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class DiscoverResult extends BaseEntity {
    public List<UserBean> users;
    public List<HotTopic> topics;
    public List<AdsBean> ads;

    /**
     * Each ad is a serializable pair of a pic string and a uri string.
     */
    public static class AdsBean implements Serializable {
        public String pic;
        public String uri;
    }
}
