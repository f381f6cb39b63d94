/*
 * Draws a score as a coloured arc over a full background ring, picking the colour by which
 * threshold band the score falls in, and writes the score into a separately supplied TextView.
 * setScore animates the progress property, so ObjectAnimator repeatedly calls setProgress, which
 * stores the score, redraws and updates the text.
 */
package com.quadavan.hiyd.training.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.library.util.UIUtils;

public class ScoreCircleView extends View {
    int[] colors = PFResultTotal.COLORS;

	int[] scorePoints = new int[] { 40, 70 };

	int arcColor = 0;

	int bgArcColor = 0xEE72709F;

	float score = 30;
    TextView score_str;
	public ScoreCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		UIUtils.init(context);
	}


	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int color = 0;

		// Takes the colour of the first threshold the score is below; e.g. with {40, 70}, 55 gets
		// colors[1] and 85 falls through to the last colour. A non-zero arcColor then overrides
		// the choice.
		for (int i = 0; i < scorePoints.length; i++) {
			if (score < scorePoints[i]) {
				color = colors[i];
				break;
			}
		}
		
		if (color == 0) {
			color = colors[colors.length - 1];
		}
		
		if (arcColor != 0) {
			color = arcColor;
		}
		
		int r = 0 + UIUtils.dip2px(4);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(UIUtils.dip2px(4));
		paint.setStyle(Paint.Style.STROKE);
		
		// Inset by the 4dp stroke width so the centred stroke stays inside the view.
		RectF r1 = new RectF(0 + UIUtils.dip2px(4), 0 + UIUtils.dip2px(4), getWidth() - r, getHeight() - r);
		
		paint.setColor(bgArcColor);
		canvas.drawArc(r1, -90, 360, false, paint);
		
		paint.setColor(color);
		// The sweep is the score out of 100, starting at twelve o'clock; e.g. 75 gives 270
		// degrees.
		canvas.drawArc(r1, -90, (score * 360 / 100), false, paint);
		
	}
	
	public void setArcColor(int arcColor) {
		this.arcColor = arcColor;
	}
	
	public void setBgArcColor(int bgArcColor) {
		this.bgArcColor = bgArcColor;
	}
	
	public void setScore(int[] scorePoints, float score) {
		this.scorePoints = scorePoints;
		
		// ObjectAnimator finds setProgress(float) through the property name "progress"; the new
		// thresholds apply at once while the arc moves over one second.
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "progress", score);
        anim.setDuration(1000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
	}

	public void setTextView(TextView textView) {
		score_str = textView;
	}

	public void setProgress(float score) {
		this.score = score;
		
		invalidate();

		int newScore = (int)score;
        // 85 shows as "85分" and 85.5 as "85.5分"; both spans cover everything but the final unit
        // character. setTextView must have been called before the first update.
        String scoreStr = score == newScore ? newScore + "分" : String.format("%.1f分", score);
		SpannableString spannableString = new SpannableString(scoreStr);
		spannableString.setSpan(new RelativeSizeSpan(2.0f), 0, spannableString.length()-1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length()-1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        score_str.setText(spannableString);
	}

	
}
