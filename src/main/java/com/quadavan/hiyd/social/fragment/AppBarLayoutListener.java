/*
 * Parent-fragment callback; child lists call isTop() to decide whether pull-to-refresh may start.
 */
package com.quadavan.hiyd.social.fragment;

public interface AppBarLayoutListener {
  boolean isTop();
  String getTitle();
}
