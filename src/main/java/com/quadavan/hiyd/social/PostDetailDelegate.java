/*
 * Callbacks PostDetailActivity implements: prefill an @-mention reply and resume its postponed
 * enter transition.
 */
package com.quadavan.hiyd.social;

public interface PostDetailDelegate {

    void reportSome(String name);
    void onStartPostponedEnterTransition();
}
