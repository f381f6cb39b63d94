/*
 * Builds DSMoveUpChildView in code. It inflates training_fragment_ds_child_moveup into the view
 * the first time onFinishInflate runs, and through OnViewChangedNotifier it binds the text, image
 * and run views. It then attaches clicks that call startText and run, and ends by calling
 * doAfterViews, so the parent's setup always sees bound fields.
 */
package com.quadavan.hiyd.training.support.widget.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DSMoveUpChildView_
	extends DSMoveUpChildView
	implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Stops a second onFinishInflate call from inflating and binding the layout again.
	 */
	private boolean alreadyInflated_ = false;

	public DSMoveUpChildView_(Context context) {
		super(context);
		init_();
	}

	/**
	 * Created in code rather than from XML, so onFinishInflate is called by hand to inflate and
	 * bind before the instance is returned.
	 */
	public static DSMoveUpChildView build(Context context) {
		DSMoveUpChildView_ instance = new DSMoveUpChildView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.training_fragment_ds_child_moveup, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Makes this instance's notifier the current one just long enough to register this view as
		// its listener, then restores the previous notifier so other views being built are
		// unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return ((T) findViewById(id));
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		startText = ((TextView) hasViews.internalFindViewById(R.id.start_text));
		aunt = ((TextView) hasViews.internalFindViewById(R.id.aunt));
		title = ((TextView) hasViews.internalFindViewById(R.id.title));
		desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
		background = ((ImageView) hasViews.internalFindViewById(R.id.background));
		View view_run = hasViews.internalFindViewById(R.id.run);
		// These null checks skip click wiring when the layout lacks either view.
		if (startText!= null) {
			startText.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					startText();
				}
			});
		}
		if (view_run!= null) {
			view_run.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					run(view);
				}
			});
		}
		// Called last, after every field is bound, because doAfterViews reads aunt.
		doAfterViews();
	}

}
