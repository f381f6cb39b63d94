/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Base of the stand-in charts; it names the paint the app replaces. */
public abstract class Chart extends View {

    /** The paint of the text shown while the chart has no data. */
    public static final int PAINT_INFO = 7;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
