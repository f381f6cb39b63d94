/*
 * Draws a horizontal progress bar: a translucent dark track over the whole view, and over it a
 * colored fill whose width is progress out of max. setProgress can be called off the UI thread
 * because it uses postInvalidate, and hide posts its visibility change to the UI thread.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DownloadProgressView extends View {

	int max  = 100;
	int progress = 0;
	public DownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// These are local coordinates, so the bars start at the view's own origin.
		int left = 0;
		int right = left + getWidth();
		int top = 0;
		int bottom = top + getHeight();
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setColor(0x88000000);
		Rect rect = new Rect(left, top, right, bottom);
		canvas.drawRect(rect, pt);
		pt.setColor(0xef3de1ad);
		// The fill's right edge is the width scaled by progress/max, with the multiply done first
		// in integer math; width 300 and progress 40 give 120.
		Rect rectPt = new Rect(left, top, (right - left) * progress / max + left, bottom);
		canvas.drawRect(rectPt, pt);
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
	
	public void hide(){
		post(new Runnable() {
			
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
	}
	
}
