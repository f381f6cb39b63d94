/*
 * Draws a row of page dots and paints one selected dot over the current page. The dot radius is
 * half the measured height. The measured width fits size dots plus the dividers between them.
 * updateView moves the selected dot.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CommonBannerIndicatorView extends View{
	
	private int unselectedColor = 0xFF6A6D7F; 
	private int selectedColor = 0XFFFFFFFF;
	private Paint paint;
	
	private int size;
	private int cy;
	private int currentCx;
	private int divider;
	
	public CommonBannerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public void setColor(int unselectedColor, int selectedColor){
		this.unselectedColor = unselectedColor;
		this.selectedColor = selectedColor;
	}
	
	public void setDivider(int divider){
		this.divider = divider;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = MeasureSpec.getSize(heightMeasureSpec);
		cy = h/2;
		// Fits size dots of diameter 2*cy plus the gaps. For example, height 10, size 3 and
		// divider 5 give 5*3*2 + 2*5 = 40.
		setMeasuredDimension(cy*size*2+(size-1)*divider, h);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Before any updateView call the selected dot sits on the first dot, whose center x is cy.
		if(currentCx == 0){
			currentCx = cy;
		}
		paint.setColor(unselectedColor);
		for(int i = 0; i < size; i++){
			canvas.drawCircle((i*2+1)*cy+i*divider, cy, cy, paint);
		}
		paint.setColor(selectedColor);
		canvas.drawCircle(currentCx, cy, cy, paint);
	}

	public void setSize(int size){
		this.size = size;
		// INVISIBLE keeps the measured space even when there are no dots to switch between.
		setVisibility(size < 2?View.INVISIBLE:View.VISIBLE);
		// The width follows the count of dots.
		requestLayout();
	}
	
	public void updateView(int index){
		// Uses the same center formula as draw. With cy 5 and divider 5, index 2 gives 5*2 + 10*2
		// + 5 = 35.
		currentCx = divider*index+2*cy*index+cy;
		invalidate();
	}
}
