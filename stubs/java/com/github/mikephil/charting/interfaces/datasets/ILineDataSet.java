/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** What the stand-in chart reads of a line to draw it. */
public interface ILineDataSet {

    List<Entry> getEntries();

    int getColor();

    float getLineWidth();
}
