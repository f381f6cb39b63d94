/*
 * Paging response that uses the server's timeline string as the cursor for the next page.
 */
package com.quadavan.library.net.response;

/**
 * 时间戳或者page方式查询数据
 */

public abstract class TimelineResponse extends PageResponse {
    public String timeline;
    public int next;

    @Override
    public boolean hasMore() {
        // Any next value other than 1 means there are no more pages.
        return next == 1;
    }

    @Override
    public String getMorePage() {
        return timeline;
    }

}
