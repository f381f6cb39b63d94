/*
 * Draws white tick marks over a standard progress bar. Each mark is two short lines, one from the
 * top edge and one from the bottom edge, meeting 2 dp further right at mid-height to form a
 * chevron. The marks sit at each multiple of a fifth of the width.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.quadavan.library.util.UIUtils;

public class CalorieProgressBar extends ProgressBar {

	public CalorieProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int start = height/2;
		int end = start;
		int strokeWidth = UIUtils.dip2px(2);
		
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFFFFFFF);
		int part = getWidth() / 5;
		for (int i = 0; i < part-1; i++) {
			canvas.drawLine(((i+1)*part), 0, (i+1)*part+strokeWidth, end, paint);
			canvas.drawLine((i+1)*part, height, (i+1)*part+strokeWidth, end, paint);
		}
		
	}

}
