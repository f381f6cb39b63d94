/*
 * Draws a countdown dial: a white ring, a blue arc covering the share of max not yet taken by
 * time, and time as bold centred text. All geometry is sized from the view height alone. setValue
 * redraws the dial, but setMax takes effect only on the next redraw.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.library.util.UIUtils;

public class PFTimeView extends View {
	int time = 0;
	int max = 100;
	public PFTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls UIUtils.init only while its screenWidth is still 0, before dip2px is used in
		// onDraw.
		if(UIUtils.screenWidth == 0){
			UIUtils.init(context);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);		
		paint.setStyle(Paint.Style.STROKE);
		int width = UIUtils.dip2px(5);
		paint.setStrokeWidth(width);
		paint.setColor(0xffffffff);
		// The rectangle is inset by the stroke width so the 5dp stroke stays inside the view's
		// height.
		RectF rectF = new RectF(width, width, getHeight() - width, getHeight() - width);
		canvas.drawArc(rectF, 0, 360, false,paint);
		
		paint.setColor(0xff24a9ff);
		rectF = new RectF(width, width, getHeight() - width, getHeight() - width);
		// The sweep is the share of max still left. With max 100 and time 25 it is 360*75/100 =
		// 270 degrees, drawn clockwise from the 3 o'clock position.
		canvas.drawArc(rectF, 0, 360 * (max - time) / max, false,paint);
		
		
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setTextSize(UIUtils.dip2px(32));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));  
  
        float x = getHeight() / 2;
        // The baseline is set so the ascent-to-descent box sits centred vertically; ascent is
        // negative, so subtracting it pushes the baseline down.
        float y = (getHeight() - paint.getFontMetrics().ascent  - paint.getFontMetrics().descent )/2;
        canvas.drawText(String.valueOf(time), x, y, paint);
	}
	
	public void setMax(int max){
		this.max = max;
	}
	
	public void setValue(int value){
		time = value;
		invalidate();
	}

}
