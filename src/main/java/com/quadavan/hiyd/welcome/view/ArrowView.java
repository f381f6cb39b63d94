/*
 * Draws a filled triangle pointing down, 20dp wide, converted to pixels once at construction; that
 * pixel value sets both measured sides, whatever the parent's constraints, and the arrow's width.
 */
package com.quadavan.hiyd.welcome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {
    float indicatorHalfWidth = 0;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorHalfWidth = convertDpToPixel(context,20);
    }

    public static float convertDpToPixel(Context context, float dp) {
        // Scales by densityDpi/160, so 20dp at 320 dpi gives 40px.
        return context.getResources().getDisplayMetrics().densityDpi / 160F * dp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) indicatorHalfWidth, (int) indicatorHalfWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path arrowPath = new Path();
        float centerX = getWidth() / 2;
        // With 40px and a 40px-wide view, centerX is 20 and the points are (0,0), (20,20) and
        // (40,0); the paint's default fill style closes the path into a solid triangle.
        arrowPath.moveTo(centerX - indicatorHalfWidth / 2, 0);
        arrowPath.lineTo(centerX, indicatorHalfWidth / 2);
        arrowPath.lineTo(centerX + indicatorHalfWidth / 2, 0);

        Paint arrowPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPainter.setColor(0xff8088ac);

        canvas.drawPath(arrowPath, arrowPainter);
    }
}
