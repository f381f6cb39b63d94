/*
 * Callback for removing a post by id, implemented by DiscoverAdapter.
 */
package com.quadavan.hiyd.social.adapter;

public interface DeleteItemImp {
    void deleteItem(long postId);
}
