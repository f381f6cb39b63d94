/*
 * Draws a circular progress ring with the percentage in white bold text at its center. setProgress
 * stores the value and requests a redraw. show and hide post visibility changes onto the view's
 * thread.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.library.util.UIUtils;

public class CircleDLProgressView extends View {

	int max = 100;
	int progress = 0;

	public CircleDLProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (UIUtils.screenWidth == 0) {
			UIUtils.init(context);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		int strokeWidth = UIUtils.dip2px(3);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(0x88000000);
		// The circle is sized from the height, so the view is expected to be square or wider than
		// tall.
		int width = getHeight();
		// The arc rectangle is inset by the stroke width so the stroke stays inside the view.
		canvas.drawArc(new RectF(strokeWidth, strokeWidth, width - strokeWidth, width - strokeWidth), 0, 360, false, paint);
		paint.setColor(0x88ffffff);
		// The sweep is in whole degrees. For example, progress 25 of 100 gives 90 degrees, drawn
		// clockwise from the 3 o'clock position.
		canvas.drawArc(new RectF(strokeWidth, strokeWidth, width - strokeWidth, width - strokeWidth), 0, progress * 360 / max, false, paint);

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(UIUtils.dip2px(12));
		textPaint.setTextAlign(Paint.Align.CENTER);
		Typeface  font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		textPaint.setTypeface(font);
		
		textPaint.measureText(getProgressStr());
		// vertically center the text baseline
		float textY = (width - textPaint.getFontMetrics().ascent - textPaint.getFontMetrics().descent) / 2;
		canvas.drawText(getProgressStr(), width/2, textY, textPaint);
	}

	public String getProgressStr() {
		return progress + "%";
	}

	public void setProgress(int progress) {
		show();
		this.progress = progress;
		// postInvalidate, unlike invalidate, can be called from a non-UI thread.
		postInvalidate();
	}

	public void hide() {
		post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
	}

	public void show() {
		// isShown is true only when this view and all its ancestors are visible.
		if (isShown()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
			}
		});
	}
}
