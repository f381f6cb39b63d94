/*
 * Single-method callback for loading course posts that does not extend IView.
 */
package com.quadavan.hiyd.training.framework.view.base;

public interface ILoadCoursePosts {
    void onLoadCoursePosts();
}
