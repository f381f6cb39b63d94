/*
 * Adds AndroidAnnotations wiring to PFTestRecordFragment. onCreate reads cid from the arguments
 * and restores pic from saved state. onCreateView inflates the record layout when the superclass
 * gives no view. onViewCreated triggers onViewChanged, which binds the view fields, hooks
 * start_text to doStartText and calls doAfterViews. renderToRecycleView is overridden to hand its
 * work to the main thread, and FragmentBuilder_ writes cid under the key read back here.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PFTestRecordFragment_ extends PFTestRecordFragment implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;
	public final static String CID_ARG = "cid";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this instance's notifier makes the registration in init_ land on it. The
		// previous notifier is restored once super.onCreate returns.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null whenever no view exists, that is, before onCreateView and after
		// onDestroyView.
		return (contentView_==null)?null:((T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// attachToRoot is false because the fragment manager attaches the returned view.
			contentView_ = inflater.inflate(R.layout.training_fragment_pf_test_record, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears every bound view so a destroyed hierarchy is not retained. onViewChanged binds
		// fresh views for the next one.
		contentView_ = null;
		customTitleName = null;
		toolbar = null;
		recyclerView = null;
		short_desc = null;
		tips_desc = null;
		background = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
		recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
		short_desc = ((TextView) hasViews.internalFindViewById(R.id.short_desc));
		tips_desc = ((TextView) hasViews.internalFindViewById(R.id.tips_desc));
		background = ((ImageView) hasViews.internalFindViewById(R.id.background));
		// start_text is only needed for its click, so it stays a local variable.
		View view_start_text = ((View) hasViews.internalFindViewById(R.id.start_text));
		if (view_start_text != null) {
			view_start_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PFTestRecordFragment_.this.doStartText();
				}

			}
			);
		}
		// doAfterViews is called after all fields and the click are set, so it can use any of
		// them.
		doAfterViews();
	}

	private void injectFragmentArguments_() {
		Bundle args = getArguments();
		if (args!= null) {
			// Without arguments or without this key, cid keeps its value, which is 0 on a new
			// instance.
			if (args.containsKey(CID_ARG)) {
				cid = args.getLong(CID_ARG);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "pic" must match the one read in restoreSavedInstanceState_.
		outState.putString("pic", pic);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		// savedInstanceState is null on a first creation, which leaves pic unset.
		if (savedInstanceState == null) {
			return;
		}
		pic = ((String) savedInstanceState.getString("pic"));
	}

	@Override
	public void renderToRecycleView(final List<ViewItemData> viewItemDatas) {
		// With zero delay the task goes straight to the main thread, so callers on worker threads
		// can deliver list data.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				// Calls the superclass body directly; calling this override again would only post
				// another task.
				PFTestRecordFragment_.super.renderToRecycleView(viewItemDatas);
			}
		}
		, 0L);
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, PFTestRecordFragment> {

		@Override
		public PFTestRecordFragment build() {
			PFTestRecordFragment_ fragment_ = new PFTestRecordFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ cid(long cid) {
			// Stored under CID_ARG, the key that injectFragmentArguments_ reads.
			args.putLong(CID_ARG, cid);
			return this;
		}

	}

}
