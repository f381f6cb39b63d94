/*
 * Draws a filled, anti-aliased triangle whose apex is at the top center and whose base runs along
 * the bottom edge, sized to the view's current bounds. setColor changes the fill and forces a
 * redraw.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upward triangle filling the view, the pointer of a tip bubble; moved by setX to its anchor.
 */
public class MoveTriangle extends View {

    private Paint paint;
    private Path path = new Path();

    /**
     * Only the two-argument constructor exists, so this view can be created from a layout but not
     * from code alone.
     */
    public MoveTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path is reused between draws and must be cleared first, or each frame would add
        // another triangle to it.
        path.reset();
        path.moveTo(w / 2f, 0);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
