/*
 * Numeric keypad built as a grid of twelve cells: digits 1 to 9, a blank cell, 0 and a delete
 * icon. The adapter maps each value to a view: -1 becomes the delete image, non-negative values
 * become digit labels and -100 becomes an empty label. Tapping a cell passes its value to the
 * KeyBoardInputListener. The listener must be set before the first tap because it is used without
 * a null check.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.library.util.UIUtils;

import java.util.Arrays;
import java.util.List;

public class CalorieAddKeyBoardView extends GridView {
	public CalorieAddKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		UIUtils.init(context);
		setValue();
	}

	void setValue() {
		// Values fill the grid in order; -100 marks the empty slot left of 0 and -1 the delete
		// key.
		Integer[] mCustomBuyInfoTypeList = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, -100, 0, -1 };
		setAdapter(new MyAdapter(Arrays.asList(mCustomBuyInfoTypeList)));
	}

	class MyAdapter extends BaseAdapter {

		List<Integer> mItems;

		public MyAdapter(List<Integer> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Digit keys get a 40 dp square to match the circular pressed background; the delete
			// image replaces this with wrap-content.
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(UIUtils.dip2px(40), UIUtils.dip2px(40));
			View view = null;
			if (((Integer)getItem(position))==-1) {
				params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				view = new ImageView(parent.getContext());
				((ImageView) view).setImageResource(R.mipmap.training_addfire_delete);
				view.setBackgroundDrawable(getItemBackGround());
			} else if (((Integer)getItem(position)) > -1) {
				view = new TextView(parent.getContext());
				((TextView) view).setGravity(Gravity.CENTER);
				((TextView) view).setTextSize(20);
				((TextView) view).setTypeface(Typeface.SANS_SERIF);
				((TextView) view).setText(getItem(position) + "");
				view.setBackgroundDrawable(getItemBackGround());
			} else {
				view = new TextView(parent.getContext());
			}

			view.setLayoutParams(params1);
			LinearLayout ll = new LinearLayout(getContext());
			// Each cell is a 60 dp tall row that centres the key view and takes the click, so the
			// whole cell can be tapped.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(60));
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(params);
			ll.addView(view);
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only values above -2 are reported, so digits and -1 (delete) reach the
					// listener but the -100 blank does not.
					if (((Integer)getItem(position))>-2) {
						mKeyBoardInputListener.onInput((Integer) getItem(position));
					}
				}
			});
			return ll;
		}
	}
	
    StateListDrawable getItemBackGround(){
    	StateListDrawable drawable = new StateListDrawable();
    	// Only the pressed state has a drawable, a filled 40 dp circle made from a full 360-degree
    	// arc, so unpressed keys show nothing behind them.
    	ShapeDrawable pressDrawable = new ShapeDrawable();
		pressDrawable.getPaint().setColor(0xffe7e7e7);
		pressDrawable.getPaint().setStyle(Paint.Style.FILL);
		ArcShape arc = new ArcShape(0, 360);
        arc.resize(UIUtils.dip2px(40), UIUtils.dip2px(40));
        pressDrawable.setShape(arc);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        return drawable;
    }

	KeyBoardInputListener mKeyBoardInputListener;

	public interface KeyBoardInputListener {
		void onInput(int number);
	}

	public void setKeyBoardInputListener(KeyBoardInputListener keyboardInputListener) {
		mKeyBoardInputListener = keyboardInputListener;
	}
}
