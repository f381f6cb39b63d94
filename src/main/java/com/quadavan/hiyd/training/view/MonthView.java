/*
 * Lays out a month calendar: a weekday header row, a thin separator and six rows of seven
 * DayViews, all created once in init and reused. setMonth writes day numbers into the grid with
 * Sunday as the first column. setSignDays then marks plan items, the selected day and a hovered
 * cell for the reference day, and attaches click listeners that report each item's day.
 * setSignDays relies on the year, month and offsetPosition set by setMonth, so setMonth must run
 * first. Day d of the shown month is at index d - 1 + offsetPosition in dayViews.
 */
package com.quadavan.hiyd.training.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.hiyd.training.db.remote.Plan;
import com.quadavan.library.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthView extends LinearLayout {
    
	public static final long MILLIS_IN_DAY = 24 * 3600 * 1000L;
	public static final int SECONDS_IN_DAY = 24 * 3600;
	
	/**
	 * offsetPosition is the number of blank cells before day 1, and it is 0 for a month that
	 * starts on Sunday.
	 */
	private int year, month, date, offsetPosition;
	/**
	 * setSignDays sets dayOfMonth to the reference day's date when that day is in the shown month,
	 * to the date plus the shown month's length when it is in the next month, and to -1 otherwise.
	 */
	public int daysOfMonth, dayOfMonth;
	private ArrayList<DayView> dayViews = new ArrayList<DayView>();
	public ArrayList<Long> selectedDays = new ArrayList<Long>();
	private boolean selectable = false;
	private static final String[] weekNameStr = { "日", "一",
			"二", "三", "四", "五", "六" };
	private OnItemClickListener onItemClickListener;
	private LinearLayout weekNameRow;
	private MultiDaySelectedListener multiSelectedListener;
	private int itemSize;

	public MonthView(Context context) {
		this(context, null);
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public static interface MultiDaySelectedListener{
		public void onSelected(ArrayList<Long> days);
	}
	
	public static abstract class OnItemClickListener{
		public abstract void onItemClick(View v, long day);
	}
	
	public void init() {
		setOrientation(VERTICAL);
		
		// Each cell is one seventh of the screen width, and that size is used for both the cell
		// width and the row height.
		itemSize = UIUtils.getScreenWidth(getContext()) / 7;
		
		// 星期数
		weekNameRow = new LinearLayout(getContext());
		weekNameRow.setOrientation(HORIZONTAL);
		weekNameRow.setBackgroundColor(0xffffffff);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dip2px(30));
		addView(weekNameRow,layoutParams);
		
		// Each label gets weight 1, so the seven labels share the row equally.
		for (int i = 0; i < weekNameStr.length; i++) {
			TextView weekName = new TextView(getContext());
			weekName.setGravity(Gravity.CENTER);
			weekName.setTextColor(0xff999999);
			weekName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			weekName.setText(weekNameStr[i]);
			weekNameRow.addView(weekName, new LayoutParams(0,
					LayoutParams.MATCH_PARENT,1));
		}
		
		View v = new View(getContext());
		v.setBackgroundColor(0xffeeeeee);
		
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dip2px(0.5f));
		layoutParams.setMargins(0, 0, 0, UIUtils.dip2px(5));
		v.setLayoutParams(layoutParams);
		addView(v);
		addWeeks();
	}

	private void addWeeks() {
		LayoutParams linLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, itemSize);
		// Six rows fit any month: a 31-day month starting on Saturday needs 6 + 31 = 37 cells,
		// more than the 35 in five rows.
		for (int i = 0; i < 6; i++) {
			LinearLayout week = new LinearLayout(getContext());
			week.setOrientation(HORIZONTAL);
			week.setLayoutParams(linLayoutParams);
			addView(week);
			addDays(week);
		}
	}

	private void addDays(LinearLayout week) {
		for (int i = 0; i < weekNameStr.length; i++) {
			DayView dayView = new DayView(getContext());
			week.addView(dayView, new LayoutParams(itemSize,
					LayoutParams.MATCH_PARENT));
			dayViews.add(dayView);
		}
	}
	
	public void setMonth(int year, int month){
		this.year = year;
		this.month = month;
		reset();
		
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time, so only the year, month and day set below affect the
		// result.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) gets offset 3 and its
		// day 1 lands in cell index 3.
		offsetPosition = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		for(int i = 1; i <= dayViews.size(); i++){
			String s = "";
			// Cell i (counted from 1) shows i - offsetPosition only inside the month; with offset
			// 3 and 30 days, cells 4 to 33 show 1 to 30 and the rest stay blank.
			if(i > offsetPosition && i <= (daysOfMonth + offsetPosition)){
				s = "" + (i - offsetPosition);
			}
			dayViews.get(i - 1).setText(s);
		}
	}
	
	public int getYear(){
		return year;
	}
	
	public int getMonth(){
		return month;
	}
	
	public void setCurrentDate(int year, int month, int date){
		this.year = year;
		this.month = month;
		this.date = date;
	}
	
	/**
	 * Clears every cell's marks, selection and click listener; setMonth calls it before rewriting
	 * the numbers.
	 */
	public void reset(){
		for(DayView view : dayViews){
			view.setNoTraining();
			view.setIndicatorVisible(View.GONE);
			view.setSelected(false);
			view.setOnClickListener(null);
		}		
	}
	
	public class DayClickListener implements View.OnClickListener{
		private long day;

		public DayClickListener(long day){
			this.day = day;
		}
		
		@Override
		public void onClick(View v) {
			if(onItemClickListener != null){
				onItemClickListener.onItemClick(v, day);
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void setSignDays(List<Plan.Phase.Item> items, long day){
		selectedDays.clear();
		SimpleDateFormat dateFormat  = getDateFormat("dd");
		// The reference day's day of month, read in the default time zone.
		int date = Integer.parseInt(dateFormat.format((Long)day));
		
		Calendar cal = Calendar.getInstance();
		// Unlike setMonth, this calendar keeps the current time of day, and only the year, month
		// and date are set.
		cal.set(year, month, 1);
		// A reference day in the next month makes dayOfMonth count on past the month's end, so the
		// 2nd after a 30-day month gives 32.
		if(isSameMonth(day, cal.getTimeInMillis())){
			dayViews.get(date - 1 + offsetPosition).setHovered(true);
			dayOfMonth = date;
		}else if(isLastMonth(day, cal.getTimeInMillis())){
			int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			cal.set(Calendar.DAY_OF_MONTH, lastDate);
			if(day - cal.getTimeInMillis() > 0){
				dayOfMonth = lastDate + date;
			}
		}else{
			dayOfMonth = -1;
		}
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		
		// Items outside the shown month are skipped, and the rest are found by their date plus
		// offsetPosition minus 1.
		for(int i = 0; i < items.size(); i++){
			Plan.Phase.Item item = items.get(i);
			int orgDate = Integer.parseInt(dateFormat.format((Long)item.day));
			 
			date = orgDate + offsetPosition - 1;
			if(isSameMonth(item.day, cal.getTimeInMillis())){
				DayView dv = dayViews.get(date);
				
				// Comparing yyyy-MM-dd strings lets timestamps at different times of the same date
				// match.
				if(fmt.format((Long)item.day).equals(fmt.format((Long)day))){
					dv.setSelected(true);
				}else{
					dv.setSelected(false);
				}
				
				// Type 1 calls setHaveTraining, 11 calls setSoothing, and 12 and 2 both call
				// setRest, each with a click listener. Any other type leaves the cell as reset
				// with no listener.
				if(item.type == 1){
					dv.setHaveTraining();
					dv.setOnClickListener(new DayClickListener(item.day));
				}else if(item.type == 11){
					dv.setNoTraining();
					dv.setSoothing();
					dv.setOnClickListener(new DayClickListener(item.day));
				}else if(item.type == 12){
					dv.setNoTraining();
					dv.setRest();
					dv.setOnClickListener(new DayClickListener(item.day));
				}else if(item.type == 2){
					dv.setNoTraining();
					dv.setRest();
					dv.setOnClickListener(new DayClickListener(item.day));
				}
				
				// Any course with state 1 marks the cell as trained, on top of the type styling.
				if(item.courses != null && !item.courses.isEmpty()){
					 for(Plan.Phase.Item.Course course: item.courses){
						 if(course.state == 1){
							 dv.setTrained();
						 }
					 }
				}
			}
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		onItemClickListener = listener;
	}
	
	public void setMultiDaySelectedListener(MultiDaySelectedListener listener){
		multiSelectedListener = listener;
	}
	
	public void setSelectable(boolean b){
		selectable = b;
	}
	
	/**
	 * True when both timestamps fall in the same year and month in the default time zone.
	 */
	public boolean isSameMonth(long d1, long d2) {
    	Calendar calendar1 = Calendar.getInstance();
    	calendar1.setTimeInMillis(d2);
    	
    	Calendar calendar2 = Calendar.getInstance();
    	calendar2.setTimeInMillis(d1);
    	
		if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
			if (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
				return true;
			}
		}
		return false;
	}
    
	/**
	 * True when d2 falls in the month just before d1, including December of one year before
	 * January of the next.
	 */
	public boolean isLastMonth(long d1, long d2) {
    	Calendar calendar1 = Calendar.getInstance();
    	calendar1.setTimeInMillis(d2);
    	
    	Calendar calendar2 = Calendar.getInstance();
    	calendar2.setTimeInMillis(d1);
    	
		if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
			if (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) - 1) {
				return true;
			}
		}else if(calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) - 1){
			if(calendar1.get(Calendar.MONTH) == 11 && calendar2.get(Calendar.MONTH) == 0){
				return true;
			}
		}
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat getDateFormat(String text){
		return new SimpleDateFormat(text);
	}
}
