/*
 * Draws one dot per ViewPager page in normalColor and then redraws the current page's dot in
 * selectedColor. The dot radius is half the measured height, and the width is computed from the
 * page count and divider so the dots sit in a row with divider gaps between them. setViewPager
 * reads the page count and adds a listener that moves the highlighted dot when a page is selected.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Indicator extends View{

	private int normalColor = 0xff6a6d7f;
	private int selectedColor = 0xffffffff;
	private Paint paint;
	private int currentCx;
	private int cy;
	private int divider;
	private int size;
	
	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public void setColor(int normalColor, int selectedColor){
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
	}
	
	public void setDivider(int divider){
		this.divider = divider;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		cy = height / 2;
		// The width spec is ignored. With height 20 (radius 10), 3 pages and divider 15 the width
		// is 2*10*3 + 2*15 = 90.
		int width = 2 * cy * size + (size - 1) * divider;
		setMeasuredDimension(width, height);
	}
	
	public void setViewPager(ViewPager viewPager){
		if(viewPager != null && viewPager.getAdapter() != null){
			size = viewPager.getAdapter().getCount();
			// With zero or one page the indicator is INVISIBLE, so it still keeps its space in the
			// layout.
			if(size > 1){
				setVisibility(View.VISIBLE);
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						// The centre of dot n lies past n diameters and n gaps; page 2 with radius
						// 10 and divider 15 gives 5*10 + 2*15 = 80.
						currentCx = (2 * position + 1) * cy + position * divider;
						invalidate();
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
				requestLayout();
			}else{
				setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Zero means no page has been selected yet, so the first dot's centre is used.
		if(currentCx == 0){
			currentCx = cy;
		}
		paint.setColor(normalColor);
		for(int i = 0; i < size; i++){
			canvas.drawCircle((2 * i + 1) * cy + i * divider, cy, cy, paint);
		}
		paint.setColor(selectedColor);
		canvas.drawCircle(currentCx, cy, cy, paint);
	}
}
