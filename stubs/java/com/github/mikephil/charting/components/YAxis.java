/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.components;

/** The stand-in chart draws no axis: these settings are accepted and kept nowhere. */
public class YAxis {

    public enum YAxisLabelPosition {
        /**
         * Only INSIDE_CHART; the library's enum also has OUTSIDE_CHART.
         */
        INSIDE_CHART
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawZeroLine(boolean enabled) {
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setYOffset(float offset) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setAxisMinValue(float min) {
    }
}
