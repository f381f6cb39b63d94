/*
 * Inherits AppBarLayout.ScrollingViewBehavior unchanged and declares no members of its own.
 */
package com.quadavan.hiyd.common.widget;

import com.google.android.material.appbar.AppBarLayout;

public class NoScrollBehavior extends AppBarLayout.ScrollingViewBehavior {
}
