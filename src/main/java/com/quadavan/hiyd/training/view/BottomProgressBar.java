/*
 * Shows progress through a workout as a bar split into sections, one per exercise group, each as
 * wide as its share of the total time. init turns the groups into section lengths and their sum,
 * then invalidates. onDraw paints the background, sets the inner bar's maximum to the view width,
 * re-applies the stored progress and draws a divider at each inner section boundary. setProgress
 * turns a group index and a count within that group into a pixel width. Until init runs, sections
 * is null, so only the background is drawn and setProgress just stores its arguments.
 */
package com.quadavan.hiyd.training.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

public class BottomProgressBar extends FrameLayout{
    private ObjectAnimator objectAnimator;
    private int exerciseGroupIndex;
    private int pergroup;
    private ArrayList<Integer> sections = null;
    private int totalLong;
    private int screenWidth;
    private int progress;
    private int dividerColor;
    private int backgroundColor;

	/**
	 * Inner bar whose progress is a pixel width. It is assigned by the BottomProgressBar_
	 * subclass, so it must be bound before a draw with sections set.
	 */
	ProgressBar progressBar;
	
	public BottomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(objectAnimator!=null){
			objectAnimator.cancel();
		}
		objectAnimator = null;
	}
	
	public void setProgress(int progress,int index,int pergroup,long duration) {
		this.progress = progress;
		this.exerciseGroupIndex = index;
		this.pergroup = pergroup;
		if(sections == null) return;
		// Example: sections {10, 20, 10}, totalLong 40 and width 400 give 10 px per unit. Index 1
		// with progress 3 of pergroup 6 yields 100 + 0.5 × 200 = 200 px.
		float perProgressWidth = (float)screenWidth/totalLong;
		float width = 0;
		for (int i = 0; i < sections.size(); i++) {
			float cur = perProgressWidth * sections.get(i);
			if(i < index)
				width += cur;
			if(i == index){
				width += ((float)progress/pergroup) * cur;
				break;
			}
		}
		progressBar.setProgress((int) width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);
		if(sections==null) return;
		Paint paint = new Paint();
		paint.setColor(dividerColor);
		paint.setStrokeWidth(UIUtils.dip2px(1));
		float height = getHeight();
		screenWidth = getWidth();
		float perProgressWidth = (float)screenWidth/totalLong;
		// The maximum equals the width in pixels, up to float rounding, which matches the pixel
		// values setProgress passes.
		progressBar.setMax((int) (perProgressWidth * totalLong));
		// Re-applies the stored progress, index and per-group count using the new width.
		setProgress(progress, exerciseGroupIndex, pergroup, 0);
		float startX = 0;
		for (int i = 0; i < sections.size(); i++) {
			if(i != 0){
				canvas.drawLine(startX, 0, startX, height, paint);
			}
			startX += perProgressWidth * sections.get(i);
		}
	}
	
	public void init(ArrayList<ExerciseGroup> egs,int exerciseGroupIndex){
		if(egs==null) return;
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		if(ori == Configuration.ORIENTATION_LANDSCAPE){
			dividerColor = 0xff494b50;
			backgroundColor = 0x66e8e8e8;
		}else{
			dividerColor = 0xffffffff;
			backgroundColor = 0xffd9d9d9;
		}
		// Section lengths are divided by 5 with integer truncation. Groups of type 1 are timed by
		// pergroup or by the video length, others by gap.
		sections = new ArrayList<Integer>();
		for (int i = 0; i < egs.size(); i++) {
			ExerciseGroup eg = egs.get(i);
			if(eg.type == 1){
				if(eg.exerciseType == 1){
					int duration =(int) ((float) eg.pergroup * eg.getExercise().getVideoFile().length/1000f);
					sections.add(duration/5); //秒=》1/5秒
				}else{
					sections.add(eg.pergroup/5); //秒=》1/5秒
				}
			}else{
				sections.add(eg.gap/5);
			}
		}
		totalLong = 0;
		for (Integer integer : sections) {
			totalLong+=integer;
		}
		
		this.exerciseGroupIndex = exerciseGroupIndex;
		// Here pergroup is set to the group count, and it stays the divisor for progress until the
		// next setProgress call.
		this.pergroup = egs.size();
		invalidate();
	}
	
}
