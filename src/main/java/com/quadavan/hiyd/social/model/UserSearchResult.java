/*
 * Search page of users for PageResponse; getItems returns list, each entry pairing a UserBean with
 * an int following value.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.net.response.PageResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSearchResult extends PageResponse {
    public ArrayList<SearchUser> list;

    @Override
    public List getItems() {
        return list;
    }

    public static class SearchUser implements Serializable {
        public UserBean user;
        public int following;
    }
}
