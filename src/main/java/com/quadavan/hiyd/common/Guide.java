/*
 * Shows a one-time tutorial overlay over an activity by adding a full-screen frame on top of its
 * content view. Guide layouts are inflated into that frame one at a time, each positioned against
 * a target view found by tag or id. guide sets up the overlay and the item list for type 0 or 1.
 * Each tap on the overlay clears it and calls filter, which shows the next unseen item whose
 * target is present. Items are marked seen in shared preferences. When none remain, the overlay is
 * removed and the app version code is stored, so the guide stays hidden until that code rises.
 */
package com.quadavan.hiyd.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.LoginPrefs_;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.ResourceUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.UIUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Guide {
	
	/**
	 * Overlay frame; null when no guide is showing, and show refuses to draw without it.
	 */
	ViewGroup maskView;
	
	/**
	 * Vertical screen offset of the content area, subtracted from screen coordinates to get
	 * positions inside the overlay.
	 */
	int statusHeight;
	
	/**
	 * Guide steps in display order, shared between guide and filter.
	 */
	final ArrayList<GuideItem> items = new ArrayList<GuideItem>();
	
	
	public void guide(final Activity activity,final int type){
		if(activity == null) return;
		int versionCode = PackageUtils.getVersionCode(activity);
		LoginPrefs_ loginPrefs = new LoginPrefs_(activity);
		if(type == 0){
			// Skips the guide when the stored version for this type is at least the current
			// version code; an unset preference reads as 0.
			if(loginPrefs.guideTrainingVersion().getOr(0) >= versionCode){
				return;
			}
		}else if(type == 1){
			if(loginPrefs.guideHiVersion().getOr(0) >= versionCode){
				return;
			}
		}
		
		final ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
		if(viewGroup == null){
			return;
		}
		
		// before Lollipop the status bar height is read from internal resources
		if(Build.VERSION.SDK_INT < 21){
			try {
		        // The internal dimen class holds the resource id as a field, and its value is
		        // parsed and resolved to pixels. Any failure is only printed and leaves
		        // statusHeight unchanged, which is 0 on the first call.
		        Class<?> c = Class.forName("com.android.internal.R$dimen");
		        Object obj = c.newInstance();
		        Field field = c.getField("status_bar_height");
		        int x = Integer.parseInt(field.get(obj).toString());
		        statusHeight = activity.getResources().getDimensionPixelSize(x);
		    } catch (ClassNotFoundException e1) {
		        e1.printStackTrace();
		    } catch (IllegalAccessException e) {
		        e.printStackTrace();
		    } catch (InstantiationException e) {
		        e.printStackTrace();
		    } catch (NumberFormatException e) {
		        e.printStackTrace();
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    } catch (SecurityException e) {
		        e.printStackTrace();
		    } catch (NoSuchFieldException e) {
		        e.printStackTrace();
		    }    
		}else{
			// from Lollipop on, the height above the mask is where its content view lies on screen
			int[] content = new int[2];
			viewGroup.getLocationOnScreen(content);
			statusHeight = content[1];
		}
		
		

		// Removing an earlier overlay keeps repeated calls from stacking frames.
		if(maskView != null){
			viewGroup.removeView(maskView);
		}
			
		
		maskView = new FrameLayout(activity.getApplicationContext());		
		
		viewGroup.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		

		if(type == 0){
			// The first argument selects how show positions the step; the third names the target
			// view's tag or id.
			items.add(new GuideItem(1, R.layout.guide_training_list, "training"));
			items.add(new GuideItem(0, R.layout.guide_training_head, "mine"));
		}else if(type == 1){
			items.add(new GuideItem(0, R.layout.guide_sport, "choose"));
			items.add(new GuideItem(10, R.layout.guide_sport_task, "task"));
			items.add(new GuideItem(2, R.layout.guide_aunt, "aunt"));
		}
		
		// The trade step is appended for either type while the registration flag is set; marking
		// it seen clears that flag.
		if(loginPrefs.isRegister().getOr(false)){
			items.add(new GuideItem(2, R.layout.guide_trade, "trade"));
		}
		
		
		
		maskView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(maskView.getChildCount() > 0){
					maskView.removeAllViews();
				}
				
				// Each tap clears the current step and advances to the next one; the call below
				// shows the first step.
				filter(activity, viewGroup,type);
			}
		});

		filter(activity, viewGroup,type);
	}
	
	/**
	 * Walks items in order and shows the first unseen one whose target exists and can be drawn,
	 * marking it seen and returning true. If none can be shown, it removes the overlay, records
	 * the version code for the type and returns false.
	 */
	public boolean filter(Activity activity,ViewGroup viewGroup,int type){
		for(GuideItem item : items){			
			if(!item.showed){
				View view = viewGroup.findViewWithTag(item.tag);
				if(view == null){
					// Falls back to a lookup by the id ResourceUtils gives for the same name.
					view = viewGroup.findViewById(ResourceUtils.getId(item.tag));
				}
				if(view != null){
					if(show(activity,view,item.layout,item.type)){
						item.update();
						return true;
					}
				}
			}
		}
		
		if(maskView != null){
			viewGroup.removeView(maskView);
		}
		maskView = null;
		
		LoginPrefs_ loginPrefs = new LoginPrefs_(activity);
		int versionCode = PackageUtils.getVersionCode(activity);
		if(type == 0){
			loginPrefs.guideTrainingVersion().put(versionCode);
		}else if(type == 1){
			loginPrefs.guideHiVersion().put(versionCode);
		}
		
		return false;
	}
	
	/**
	 * Returns false without drawing when there is no overlay or the target is not visible.
	 * Otherwise it inflates the layout into the overlay and aligns its element with id reference
	 * to the target.
	 */
	public boolean show(Activity activity,View view,int layout,int type){
		if(maskView == null){
			return false;
		}
		
		if(view.getVisibility() != View.VISIBLE){
			return false;
		}
		
		if(view.getWidth()<0 || view.getHeight() < 0){
			return false;
		}

		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int top = location[1];
		int left = location[0];
		Logger.d("%d, %d, %d, %d", view.getLeft(),view.getTop(),view.getRight(),view.getBottom());
		
		View v = LayoutInflater.from(activity).inflate(layout, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		maskView.addView(v, lp);
		View reference = v.findViewById(R.id.reference);
		
		if(type == 0){
			// Type 0 places reference at the target's top-left. For example, a target at screen y
			// 300 with statusHeight 75 gets a top margin of 225.
			int y = top - statusHeight;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) reference.getLayoutParams();
			layoutParams.setMargins(left, y,0,0);
			reference.setLayoutParams(layoutParams);
		}else if(type == 1){
			ViewGroup.LayoutParams rightLP = reference.getLayoutParams(); 
			// Type 1 makes reference as tall as the screen below the target's top.
			rightLP.height = UIUtils.screenHeight -  top;
			reference.setLayoutParams(rightLP);
		}else if(type == 2){
			ViewGroup parent = (ViewGroup) reference.getParent();
			ViewGroup.LayoutParams parentLP = parent.getLayoutParams();
			// This simplifies to top - statusHeight + target height, so the parent ends at the
			// target's bottom in overlay coordinates. For example, top 500, statusHeight 75 and
			// height 100 give 525.
			parentLP.height = UIUtils.screenHeight - (UIUtils.screenHeight -  top) - statusHeight + view.getHeight();
			parent.setLayoutParams(parentLP);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) reference.getLayoutParams();
			// The right margin lines up reference's right edge with the target's right edge.
			layoutParams.setMargins(0, 0, UIUtils.screenWidth - left - view.getWidth(),0);
			reference.setLayoutParams(layoutParams);
		}else if(type == 3){
			// Type 3 aligns only the top, leaving the horizontal position to the layout.
			int y = top - statusHeight;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) reference.getLayoutParams();
			layoutParams.setMargins(0, y,0,0);
			reference.setLayoutParams(layoutParams);
		}else if(type == 10){
			((AnimationDrawable)reference.getBackground()).start();
		}
		
		// For types below 10, an ImageView reference gets a snapshot of the target from its
		// drawing cache, so the real content shows through the mask. A failed capture is only
		// printed.
		if(type < 10 && reference instanceof ImageView ){
			try{
				view.setDrawingCacheEnabled(true); 
				Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
				view.setDrawingCacheEnabled(false);
				if(b != null && !b.isRecycled()){
					((ImageView) reference).setImageBitmap(b);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
		return true;
	}

	
	/**
	 * One guide step. showed is read from shared preferences under the tag at construction, so
	 * seen steps stay skipped across launches.
	 */
	class GuideItem implements Serializable{
		
		int type;
		int layout;
		String tag;
		boolean showed;
		
		public GuideItem(int type,int layout,String tag){
			this.type = type;
			this.layout = layout;
			this.tag = tag;
			this.showed = SharedPrefUtils.get(tag, false);
		}
		
		public void update(){
			showed = true;
			SharedPrefUtils.put(tag, true);
			
			if("alltools".equals(tag)){
				// Seeing the alltools step also marks eat as seen.
				SharedPrefUtils.put("eat", true);
			}
			if("trade".equals(tag)){
				// Clearing the registration flag stops guide from appending the trade step again.
				LoginPrefs_ loginPrefs = new LoginPrefs_(HiApplication.app);
				loginPrefs.isRegister().put(false);
			}
		}
	}
}
