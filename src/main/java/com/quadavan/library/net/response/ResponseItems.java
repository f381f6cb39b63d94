/*
 * Contract for a response that carries a page of list items plus paging info.
 */
package com.quadavan.library.net.response;

import java.util.List;

/**
 * 响应结果中包含列表数据
 */

public interface ResponseItems {
    List getItems();
    String getMorePage();
    boolean hasMore();
}
