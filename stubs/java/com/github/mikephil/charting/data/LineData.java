/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The x labels and the lines of a chart. */
public class LineData {

    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public int getXValCount() {
        return xVals.size();
    }

    /** Read by the stand-in chart to draw its lines. */
    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }
}
