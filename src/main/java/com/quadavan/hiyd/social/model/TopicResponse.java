/*
 * Timeline page of topics; getItems exposes the ArrayList field through the plain List type.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.net.response.TimelineResponse;

import java.util.ArrayList;
import java.util.List;

public class TopicResponse extends TimelineResponse {

    public ArrayList<Topic> list;

    @Override
    public List getItems() {
        return list;
    }
}
