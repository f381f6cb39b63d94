/*
 * Declares a single start() callback taking and returning nothing.
 */
package com.quadavan.hiyd.social.fragment;

public interface ScrollToTop {

    void start();

}
