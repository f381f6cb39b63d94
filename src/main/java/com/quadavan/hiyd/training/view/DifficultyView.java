/*
 * Shows a difficulty rating as a row of total icons, with the first ones lit and the rest dark.
 * Each setValue call clears and rebuilds the row.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadavan.hiyd.R;
import com.quadavan.library.util.UIUtils;

public class DifficultyView extends LinearLayout {
	
	public DifficultyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setValue(int total, int value){
		// Turns value into the index of the last lit icon. For example, total 5 and value 3 give
		// index 2, so icons 0 to 2 are lit. Any value above total lights them all. A value below 1
		// still lights the first icon.
		if(value < 1){
			value = 0;
		}else if(value > total){
			value = total - 1;
		}else{
			value -= 1;
		}
		
		removeAllViews();
		int margin = UIUtils.dip2px(4);
		int height = UIUtils.dip2px(12);
		Context context = getContext();
		ImageView item = null;
		int resId ;

		for(int i = 0; i < total; i++){
			item = new ImageView(context);
			resId = value >= i ? R.mipmap.training_difficulty_light
					: R.mipmap.training_difficulty_dark;
			LayoutParams pm 
					= new LayoutParams(LayoutParams.WRAP_CONTENT, height);
			// Only the first icon gets a left margin, and every icon gets a top margin.
			pm.leftMargin = i == 0?margin:0;
			pm.topMargin = margin;
			item.setImageResource(resId);
			addView(item, pm);
		}
	}
}
