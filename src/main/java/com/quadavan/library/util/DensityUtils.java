/*
 * Delegates dp conversion to UIUtils so both classes round identically.
 */
package com.quadavan.library.util;

/**
 * dp to pixels, the same conversion as UIUtils.dip2px.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        return UIUtils.dip2px(dp);
    }
}
