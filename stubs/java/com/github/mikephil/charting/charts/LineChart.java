/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Holds its data and draws each line as a plain polyline over the visible x range, or the no-data
 * text while it has none. A tap selects the entry at the nearest x index and reports it to the
 * listener. No axes, legend, description, grid, zoom, drag or animation.
 */
public class LineChart extends Chart {

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setNoDataText is called; MPAndroidChart starts with its own default no-data
     * message.
     */
    private String noDataText = "";
    private LineData data;
    private OnChartValueSelectedListener listener;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** The x index at the left edge. */
    private float lowestVisibleX;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(Utils.convertDpToPixel(12));
    }

    public void setDescription(String description) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setPaint(Paint paint, int which) {
        // Only the no-data paint is taken; MPAndroidChart's setPaint also replaces the paints
        // named by its other PAINT_ constants, which are ignored here.
        if (which == PAINT_INFO) {
            infoPaint = paint;
            invalidate();
        }
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(LineData data) {
        this.data = data;
        lowestVisibleX = 0;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Draws at once: the stand-in does not animate. */
    public void animateX(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    /** Puts x index xIndex at the left edge, as far as the visible range lets it. */
    public void moveViewToX(float xIndex) {
        lowestVisibleX = Math.max(0, Math.min(xIndex, span() - visibleRange()));
        invalidate();
    }

    /** The distance between the first and last x index, at least 1. */
    private float span() {
        return data == null ? 1 : Math.max(1, data.getXValCount() - 1);
    }

    private float visibleRange() {
        return Math.min(visibleXRangeMaximum, span());
    }

    private boolean hasEntries() {
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                if (!set.getEntries().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isVisible(Entry entry) {
        return entry.getXIndex() >= lowestVisibleX && entry.getXIndex() <= lowestVisibleX + visibleRange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        // The lines span the full height from the smallest to the largest visible value;
        // MPAndroidChart's y axis leaves some space above and below by default.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                if (isVisible(entry)) {
                    min = Math.min(min, entry.getVal());
                    max = Math.max(max, entry.getVal());
                }
            }
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry entry : set.getEntries()) {
                if (!isVisible(entry)) {
                    continue;
                }
                float x = left + (entry.getXIndex() - lowestVisibleX) / visibleRange() * width;
                float y = max == min ? top + height / 2
                        : top + height - (entry.getVal() - min) / (max - min) * height;
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(path, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !hasEntries()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            int xIndex = Math.round(lowestVisibleX + (event.getX() - getPaddingLeft()) / width * visibleRange());
            List<ILineDataSet> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry entry : sets.get(i).getEntries()) {
                    if (entry.getXIndex() == xIndex) {
                        // The Highlight passed here carries no x or data-set index;
                        // MPAndroidChart's Highlight holds those of the selected entry. A second
                        // tap on the same entry selects it again in this stub, while
                        // MPAndroidChart clears the highlight and calls onNothingSelected.
                        listener.onValueSelected(entry, i, new Highlight());
                        performClick();
                        return true;
                    }
                }
            }
            listener.onNothingSelected();
            performClick();
        }
        return true;
    }
}
