/*
 * Inflates `training_fragment_ds_child` into the card the first time `onFinishInflate` runs, then
 * calls `doAfterViews` through a registered `OnViewChangedNotifier`. `build` creates an instance
 * and triggers that inflation at once.
 */
package com.quadavan.hiyd.training.support.widget.cards;

import android.content.Context;
import android.view.View;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 *
 *
 * 每日必练or每日必走
 *
 */

public final class DSTaskChildView_ extends DSTaskChildView implements HasViews, OnViewChangedListener {

	/**
	 * Ensures that repeated `onFinishInflate` calls inflate the layout only once.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public DSTaskChildView_(Context context) {
		super(context);
		init_();
	}

	public static DSTaskChildView build(Context context) {
		DSTaskChildView_ instance = new DSTaskChildView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.training_fragment_ds_child, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this view's notifier only long enough to register itself, then restores the
		// previous one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings({
		"unchecked"
	})
	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		doAfterViews();
	}

}
