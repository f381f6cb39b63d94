/*
 * Derives paging from the page object. Example: currentPage 2 of totalPage 3 gives hasMore true
 * and next page "3"; 3 of 3 gives false. No page object means no more pages and a null next page.
 */
package com.quadavan.library.net.response;

/**
 * Base of paged list replies. The page travels as {"page": {"currentPage": n, "totalPage": m}};
 * more pages follow while currentPage is below totalPage, and the next request asks for
 * currentPage + 1. Timeline and PHP-style replies override the paging.
 */
public abstract class PageResponse implements ResponseItems {
    public Page page;

    @Override
    public boolean hasMore() {
        return page != null && page.currentPage < page.totalPage;
    }

    @Override
    public String getMorePage() {
        return page == null ? null : String.valueOf(page.currentPage + 1);
    }

    public static class Page {
        public int currentPage;
        public int totalPage;
    }
}
