/*
 * Pages post covers through TimelineResponse: getItems hands back the list field, whose entries
 * carry an id, pic, media type and media size.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.net.response.TimelineResponse;

import java.io.Serializable;
import java.util.List;

public class PostCoverResult extends TimelineResponse {
    public List<CoverBean> list;

    /**
     * Returns the list field itself, which stays null until it is set.
     */
    @Override
    public List getItems() {
        return list;
    }

    public static class CoverBean implements Serializable {
        public long id;
        public String pic;
        public int mediaType;
        public PostMediaInfo mediaInfo;
    }
}
