/*
 * Holds screen dimensions that init reads once, and converts dp to pixels. screenWidth and
 * screenHeight stay 0 until init runs, while getScreenWidth reads the given context on every call.
 */
package com.quadavan.library.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels (filled by init, which BaseApplication calls at start) and dp to pixel
 * conversion.
 */
public class UIUtils {

    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounded to the nearest pixel, e.g. 10dp at density 1.5 gives 15.
     */
    public static int dip2px(float dp) {
        // The system density is used, not the app's resources, so this works without a Context;
        // adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
