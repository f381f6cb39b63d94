/*
 * Moves a level icon along the layout to the given progress percentage. setLevel stores level and
 * progress but does nothing more while the width is 0. A one-shot global layout listener calls it
 * again once the layout has a width, then removes itself. The icon is created on first use, and
 * its image is looked up by a name built from the level.
 */
package com.quadavan.hiyd.training.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.util.ResourceUtils;
import com.quadavan.library.util.UIUtils;

public class CalorieProgressLayout extends RelativeLayout {
    private ImageView levelIv;
    private int level;
    private int progress;

    public CalorieProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setLevel(1,0);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
            @Override
			public void onGlobalLayout() {
				if(getWidth()>0){
					setLevel(level,progress);
					if(Build.VERSION.SDK_INT>=16){
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}else{
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			}
		});
    }

    public void setLevel(int level,int progress){
        this.level = level;
        this.progress = progress;
        int width = getWidth();
        if(width==0) return;
        if(levelIv==null){
            levelIv = new ImageView(getContext());
            levelIv.setAdjustViewBounds(true);
            addView(levelIv, new RecyclerView.LayoutParams(UIUtils.dip2px(20),ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A level of 0 or below uses the base name with no number suffix.
        int id = ResourceUtils.getMipmap("icon_level_h"+(level>0?String.valueOf(level):""));
        levelIv.setImageResource(id);
        levelIv.bringToFront();
        int parentWidth = getWidth();
        int iconWidth = levelIv.getWidth();
        // Before its own layout the icon's width is 0, so the 20 dp width it was added with is
        // used instead.
        if(iconWidth<1) iconWidth =  UIUtils.dip2px(20);
        // Centres the icon on the progress point and clamps it inside the layout: width 300,
        // progress 50 and icon 60 give 150 − 30 = 120, while progress 0 gives −30, clamped to 0.
        int moveX = parentWidth*progress/100-iconWidth/2;
        if(moveX<0) moveX = 0;
        if(moveX>parentWidth-iconWidth) moveX = parentWidth-iconWidth;
        // Each call animates from 0, so the icon slides in from the left edge every time.
        ObjectAnimator animator = ObjectAnimator.ofFloat(levelIv, "translationX", 0, moveX);
        animator.setDuration(400);
        animator.start();
    }
}
