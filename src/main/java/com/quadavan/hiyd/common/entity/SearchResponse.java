/*
 * Paged search reply whose item list is its words list of keywords, returned by getItems.
 */
package com.quadavan.hiyd.common.entity;

import com.quadavan.library.net.response.PageResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse extends PageResponse {

    public ArrayList<SearchKeyword> words;

    @Override
    public List getItems() {
        return words;
    }
}
