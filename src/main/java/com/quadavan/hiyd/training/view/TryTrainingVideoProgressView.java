/*
 * Draws a horizontal progress bar: a translucent full-width background, a fill sized by a 0–100
 * progress value, then thin marks of width gap at each segment boundary, with segment widths set
 * by the phase values.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.library.util.UIUtils;

public class TryTrainingVideoProgressView extends View {

	long mValues[] = {100};
	long mProgress = 0;
	public static final int COLOR_DRAK=0x66e8e8e8;
	public static final int COLOR_GAP=0xfeffffff;
	public static final int COLOR_LIGHT=0xfe26a9fc;
	int gap=1;

	public TryTrainingVideoProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		UIUtils.init(context);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h=getHeight();
		Paint paint=new Paint();
		Rect rect=new Rect(0,0,gap,h);
		Rect bg=new Rect(0, 0, getWidth(), h);
		paint.setColor(COLOR_DRAK);
		canvas.drawRect(bg, paint);
		paint.setColor(COLOR_LIGHT);
		// Multiplies before dividing in int arithmetic: width 300 and progress 50 give 300*50/100
		// = 150.
		bg.right=bg.right*(int)mProgress/100;
		canvas.drawRect(bg, paint);
		for (int i = 0; i < mValues.length; i++) {
			int gapLen = (i==0?0:gap);
			int lw=getLineW(i);
			paint.setColor(COLOR_GAP);
			// Offsets add up, so the mark after segment i sits past all earlier segments and their
			// gaps.
			rect.offset(lw+gapLen, 0);
			canvas.drawRect(rect, paint);
		}
	}

	/**
	 * Earlier segments scale with UIUtils.screenWidth; the last takes the view width left over,
	 * recomputing each earlier width. Values {50,50}, gap 1: sv 100, segment 0 =
	 * 50*screenWidth/99.
	 */
	int getLineW(int i){
		long sv = 0;
		for (long iv : mValues){
			sv+=iv;
		}
		// A zero sum falls back to 10 so the width division stays defined.
		if (sv==0) sv =10;
		if (i<mValues.length){
			if (mValues.length-i == 1){
				// the last segment takes whatever width the others leave
				int lw = getWidth()-(mValues.length-1)*gap;
				for (int j=0; j<mValues.length-1; j++) {
					lw -= getLineW(j);
				}
				return lw;
			}else{
				int lw=(int)(mValues[i]*UIUtils.screenWidth/(sv-(mValues.length-1)*gap));
				return lw;
			}
		}
		return 1;
	}
	
	public void setPhaseValues(long values[]){
		// Keeps the array reference and does not redraw; the new phases appear on the next draw.
		mValues = values;
	}
	
	/**
	 * @param p 进度 (0-100)
	 */
	public void setProgress(int p){
		// Not clamped; values past 100 stretch the fill beyond the view width.
		mProgress=p;
		invalidate();
	}
}
