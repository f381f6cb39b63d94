/*
 * Page reply fields; hasMore is true only when more is exactly 1.
 */
package com.quadavan.hiyd.diet.base;

import com.quadavan.library.net.response.PageResponse;

public abstract class PagePhpResponse extends PageResponse{

    public int page;
    public int total;
    public int more;

    public boolean hasMore() {
        return more == 1;
    }
}
