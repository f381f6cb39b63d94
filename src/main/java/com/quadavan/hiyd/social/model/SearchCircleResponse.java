/*
 * Search page of circles for PageResponse: getItems returns circles, each with a name, icon, user
 * count and article count.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.PageResponse;

import java.util.List;

public class SearchCircleResponse extends PageResponse {
    public List<Circle> circles;

    @Override
    public List getItems() {
        return circles;
    }

    public static class Circle extends BaseEntity {
        public String name;
        public String icon;
        public int userCount;
        public int articleCount;
    }
}
