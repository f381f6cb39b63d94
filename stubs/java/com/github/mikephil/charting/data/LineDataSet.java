/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * One line of entries. The stand-in chart draws only the line in its colour and width; the other
 * settings (circles, values, fill, highlight) are accepted and kept nowhere.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private int color = 0xFF000000;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        // The label is dropped; the library keeps it for getLabel and the legend.
        this.entries = entries;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        // Any width is kept; the library clamps it to 0.2 to 10.
        lineWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setFillColor(int color) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
    }
}
