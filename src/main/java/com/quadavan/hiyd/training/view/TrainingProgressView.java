/*
 * Draws a row of equal segments separated by white gaps, filled light up to the current step and
 * dark after it. The current segment can be split at a fraction instead of filled whole. Segment
 * width comes from UIUtils.screenWidth, not the view's own width.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.library.util.UIUtils;

public class TrainingProgressView extends View {
    
	public static final int COLOR_DRAK = 0xFFD9D9D9;
	public static final int COLOR_LIGHT = 0xFE26A9FC;
	public static final int COLOR_GAP = 0xFEFFFFFF;
	
	int progress = 0;
	int length = 1;
    /**
     * Fraction of the current segment to fill; -1 means fill it whole. The two-argument
     * setProgress leaves it unchanged.
     */
    float percent = -1;

	public TrainingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		UIUtils.init(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int gap = UIUtils.dip2px(2);
		int width = UIUtils.screenWidth;

		Paint paint = new Paint();
		
		// Rounded segment width: e.g. a 1080px screen, 4px gaps and 3 segments give (1080 - 8) / 3
		// + 0.5, truncated to 357.
		width = (int) ((width - (length - 1) * gap * 1.0f) / length + 0.5f);
		
		Rect rect = new Rect(0, 0, width, height);
		Rect rect2 = new Rect(0, 0, gap, height);
		
		for (int i = 0; i < length; i++) {
			if(i > 0) {
				paint.setColor(COLOR_GAP);
				// The gap rect starts at x 0, so its first move is one segment width only; later
				// moves add a gap as well to keep pace with the segment rect.
				rect2.offset(width + (i == 1 ? 0 : gap), 0);
				canvas.drawRect(rect2, paint);
				rect.offset(width + gap, 0);
			}
			
			if (progress == i) {
                if (percent > -1) {
                    paint.setColor(COLOR_LIGHT);
                    // Split point in pixels, e.g. percent 0.5 on a 357px segment at left 0 gives
                    // 178.
                    float dx = (int) (rect.width() * percent + rect.left);

                    paint.setColor(COLOR_LIGHT);
                    canvas.drawRect(new RectF(rect.left, rect.top, dx, rect.bottom), paint);

                    paint.setColor(COLOR_DRAK);
                    canvas.drawRect(new RectF(dx, rect.top, rect.right, rect.bottom), paint);

                } else {
                    paint.setColor(COLOR_LIGHT);
                    canvas.drawRect(rect, paint);
                }
			} else if(progress > i) {
				paint.setColor(COLOR_LIGHT);
				canvas.drawRect(rect, paint);
			} else {
				paint.setColor(COLOR_DRAK);
				canvas.drawRect(rect, paint);
			}

		}
	}
	
	public void setProgress(int length, int progress) {
		this.progress = progress;
		this.length = length;
		invalidate();
	}

    public void setProgress(int length, int progress, float percent) {

        this.percent = percent;

        setProgress(length, progress);
    }
	
}
