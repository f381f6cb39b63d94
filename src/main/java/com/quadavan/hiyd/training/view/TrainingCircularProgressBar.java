/*
 * Draws a ring track with a progress arc on top, starting at twelve o'clock and running clockwise.
 * Once progress reaches max the ring is fully white and the excess is drawn again from the top in
 * a third colour. The setters only store a value and request a redraw, which postInvalidate allows
 * from any thread.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.library.util.UIUtils;

/**
 * Circular progress bar; values above max add a second colour on top of a full ring.
 */
public class TrainingCircularProgressBar  extends View {

    /**
     * Stroke width of all three rings, 6dp; it is also how far the ring's radius is inset from
     * half the view width.
     */
    int width = 0;
    int progress = 0;
    int max = 100;
    Paint paint = null;
    Paint progressPaint = null;
    Paint overPaint = null;

    public TrainingCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = UIUtils.dip2px(6);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x99FFFFFF);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(width);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFFFFFFFF);

        overPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overPaint.setStrokeWidth(width);
        overPaint.setStyle(Paint.Style.STROKE);
        overPaint.setColor(0xFFFFC359);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        // The circle is centred at half the width on both axes and sized from the width alone; the
        // stroke straddles r, leaving half a stroke of margin at the edge.
        float r = center - width;
        RectF rectF = new RectF(center - r, center - r , center + r, center + r);
        canvas.drawArc(rectF, -90, 360, false, paint);
        // A progress of zero or below draws only the track, and a non-positive max skips the
        // divisions.
        if(progress > 0 && max > 0) {
            // The overflow check uses max; e.g. progress 150 with max 100 gives
            // 180 degrees of overflow, capped at a full circle.
            if(progress >= max) {
                canvas.drawArc(rectF, -90, 360, false, progressPaint);
                float over = (progress - max) * 1.0f / max * 360;
                canvas.drawArc(rectF, -90, over > 360 ? 360 : over, false, overPaint);
            } else {
                // E.g. 25 of 100 sweeps 90 degrees.
                canvas.drawArc(rectF, -90, progress * 1.0f / max * 360, false, progressPaint);
            }

        }

    }
}
