/*
 * Draws a horizontal bar of small rounded cells. It first fills the width with background cells,
 * then paints colored runs over them from the left, one run per part value, each sized as a share
 * of the first value. setValues replaces the data and redraws.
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
 * values[0] is the total and values[1..3] are the three parts; onDraw reads all four indexes, so
 * any array passed in needs at least four entries.
 */
public class CalorieProgressView extends View {
	
	public final static int COLOR_TOTAL = 0xFED2D4D1;
	public final static int COLOR_1 = 0xFE1498FD;
	public final static int COLOR_2 = 0xFEFF8A44;
	public final static int COLOR_3 = 0xFEFF9000;
	
	int[] values = new int[] {10000, 4000, 2000, 500};
	private int customBackground;
	
	public CalorieProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		UIUtils.init(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	
		super.onDraw(canvas);
		
		// Zero counts as "not set", so the default grey-like total color is used.
		final int background = customBackground == 0 ? COLOR_TOTAL : customBackground;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int unit = UIUtils.dip2px(4);
		int space = UIUtils.dip2px(4);
		RectF rectF = new RectF(0, 0, unit, getHeight());
		int interval = unit + space;
		// Cells are unit wide with a gap of space between them, so each cell starts interval
		// pixels after the previous one.
		int radius = (space)/2;
		// draw background cells until the width is used up, then draw the colored cells over them
		for(int i = 0; ; i++) {
			if(i > 0) {
				rectF.offset(interval, 0);
			}
			// Stops once the next cell would pass the right edge; at that point i equals the
			// number of background cells drawn.
			if(rectF.right + unit > getWidth()) {
				int[] colors = new int[] {0, COLOR_1, COLOR_2, COLOR_3};
				RectF rectF1 = new RectF(0, 0, unit, getHeight());
				float lastRight = 0;
				int countIndex = 0;
				for(int index = 1; index < values.length; index++) {
					// Each part gets cells in proportion to its share of the total. With the
					// default {10000, 4000, 2000, 500} and 20 cells: 8, 4 and 1 cells. Integer
					// division truncates.
					int count = values[index] * i / values[0];
					// A non-zero part that rounds down to no cells still shows one.
					if(count == 0 && values[index] > 0){
						count = 1;
					}
					if(count != 0) {
						paint.setColor(colors[index]);
						lastRight = rectF1.right;
						for(int j = 0; j < count; j++) {
							if(countIndex > 0) {
								rectF1.offset(interval, 0);
							}
							if(rectF1.right + unit > getWidth()) {
								break;
							}else {
								countIndex++;
								canvas.drawRoundRect(rectF1, radius, radius, paint);
							}
						}
						if(rectF1.right + unit > getWidth()) {
							break;
						}
					}
				}
				// When the parts reach or exceed the total and there is room, one more cell is
				// drawn. paint still holds the color of the last non-empty part.
				if(values[0] <= values[1] + values[2] + values[3] && rectF1.right + unit <= getWidth()) {
					if(rectF1.right == lastRight) {
						rectF1.offset(interval, 0);
					}
					canvas.drawRoundRect(rectF1, radius, radius, paint);
				}
				return;
			}else {
				paint.setColor(background);
				canvas.drawRoundRect(rectF, radius, radius, paint);
			}
		}
	}
	
	public void setValues(int[] values) {
		this.values = values;
		invalidate();
	}

	public void setCustomBackground(int custom_background) {
		this.customBackground = custom_background;
	}
}
