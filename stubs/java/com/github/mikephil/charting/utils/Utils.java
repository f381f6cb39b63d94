/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Utils {

    /** dp to pixels with the display density of the system resources. */
    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init; the library scales by metrics that init stores.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The height of the bounds of text drawn with paint. */
    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
