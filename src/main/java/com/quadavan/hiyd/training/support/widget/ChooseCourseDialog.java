/*
 * A centered list dialog of course entries. setData loads the rows and shows the dialog. Tapping a
 * row opens a screen chosen by that entry's id, then dismisses the dialog. A row with id -1 is
 * drawn as a smaller, underlined red link with its divider hidden. Ids -100 and -101 open the
 * custom plan screen, -999 only closes the dialog, and any other id opens the plan screen for that
 * id.
 */
package com.quadavan.hiyd.training.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.CourseCategoryActivity_;
import com.quadavan.hiyd.training.activity.PlanActivity_;
import com.quadavan.hiyd.training.activity.PlanCustomActivity_;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CourseSimple;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.library.util.UIUtils;

import java.util.List;

public class ChooseCourseDialog extends Dialog {
	RecyclerView recyclerView;

	public ChooseCourseDialog(Context context) {
		super(context);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.training_layout_ds_choose_course,null);
		this.setContentView(view, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		recyclerView = view.findViewById(R.id.recyclerView);
		// The adapter starts with no items and gets its rows later from setData. setData casts the
		// adapter back to ListAdapter, so this adapter must not be replaced.
		recyclerView.setAdapter(new ListAdapter(null));
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.gravity = Gravity.CENTER;
		attributes.width = UIUtils.screenWidth;
		attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Resetting the items and showing the dialog happen together, so calling this method is how
	 * the dialog is opened.
	 */
	public void setData(List<ViewItemData> courses) {
		((ListAdapter)recyclerView.getAdapter()).resetItems(courses);
		show();
	}

	class Holder extends BaseViewHolder<CourseSimple>{

		TextView title;
		View divider;
		public Holder(Context context, int layoutId, ViewGroup parent) {
			super(context, layoutId, parent);
		}

		@Override
		public void initView() {
			title = itemView.findViewById(R.id.title);
			divider = itemView.findViewById(R.id.divider);
			itemView.setOnClickListener(this);
		}

		@Override
		public void toView(CourseSimple course) {
			// For id -1, three spans cover the whole name: 0.9× size, underline and red.
			if(course.id == -1){
				SpannableString ss =  new SpannableString(course.name);
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
				ss.setSpan(sizeSpan,0,ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				UnderlineSpan underlineSpan =new UnderlineSpan() ;
				ss.setSpan(underlineSpan,0,ss.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
				ss.setSpan(colorSpan,0,ss.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				title.setText(ss);
				// INVISIBLE keeps the divider's space, so this row lines up in height with the
				// others.
				divider.setVisibility(View.INVISIBLE);
			}else {
				title.setText(course.name);
				divider.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			// negative ids are special entries rather than real courses
			if(itemValue.id == -1){
				CourseCategoryActivity_.intent(v.getContext()).start();
			}else if(itemValue.id == -100){
				PlanCustomActivity_.intent(itemView.getContext()).isLoop(false).start();
			}else if(itemValue.id == -101){
				PlanCustomActivity_.intent(itemView.getContext()).isLoop(true).start();
			}else if(itemValue.id != -999){
				Course course = new Course();
				course.id = itemValue.id;
				PlanActivity_.intent(v.getContext()).id(itemValue.id).start();
			}
			// This runs after every branch, including -999, so that row simply closes the dialog.
			dismiss();
		}
	}

	/**
	 * Every view type gets the same Holder and row layout.
	 */
	class ListAdapter extends BaseListAdapter{

		public ListAdapter(List<? extends ViewItemData> viewItems) {
			super(viewItems);
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new Holder(parent.getContext(), R.layout.training_item_ds_choose_course,parent);
		}
	}
}
