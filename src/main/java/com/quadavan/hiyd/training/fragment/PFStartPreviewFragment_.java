/*
 * Connects PFStartPreviewFragment to its layout and arguments through AndroidAnnotations. onCreate
 * reads gapExerciseGroup, nextExerciseGroup and testIndex from the argument Bundle. onCreateView
 * inflates the preview layout when the superclass returns no view. onViewCreated then fires
 * onViewChanged, which looks up the six views, wires the rest-over click and finally calls
 * onAfterViews. FragmentBuilder_ writes the same Bundle keys, so a fragment made through builder()
 * has these fields set before any view work starts.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PFStartPreviewFragment_ extends PFStartPreviewFragment implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;
	public final static String GAP_EXERCISE_GROUP_ARG = "gapExerciseGroup";
	public final static String NEXT_EXERCISE_GROUP_ARG = "nextExerciseGroup";
	public final static String TEST_INDEX_ARG = "testIndex";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shared notifier is swapped for this instance's notifier, so the registration in
		// init_ lands on this fragment. The previous notifier is put back after super.onCreate, so
		// other fragments are not affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView. The cast is unchecked, so a
		// wrong T only shows up as a ClassCastException at the caller's assignment.
		return (contentView_==null)?null:((T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			contentView_ = inflater.inflate(R.layout.training_layout_pf_start_preview, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping these references lets the old view hierarchy be collected while the fragment
		// object lives on. onViewChanged binds fresh views when a new hierarchy is created.
		contentView_ = null;
		trainingVideoSmall = null;
		trainingProgress = null;
		trainingProgressBar = null;
		label = null;
		trainingName = null;
		trainingRestOver = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * Typical use is builder().testIndex(2).nextExerciseGroup(group).build(), which returns a
	 * fragment whose testIndex is 2 after onCreate.
	 */
	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		trainingVideoSmall = ((TextureVideoView) hasViews.internalFindViewById(R.id.training_video_small));
		trainingProgress = ((TextView) hasViews.internalFindViewById(R.id.training_progress));
		trainingProgressBar = ((CircularProgressBar) hasViews.internalFindViewById(R.id.training_progress_bar));
		label = ((TextView) hasViews.internalFindViewById(R.id.label));
		trainingName = ((TextView) hasViews.internalFindViewById(R.id.training_name));
		trainingRestOver = ((View) hasViews.internalFindViewById(R.id.training_rest_over));
		// The listener is only wired when the layout contains this id. A missing view leaves the
		// field null and sets no click.
		if (trainingRestOver != null) {
			trainingRestOver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PFStartPreviewFragment_.this.trainingRestOver(view);
				}

			}
			);
		}
		// This runs last, so onAfterViews sees every field bound and the click listener in place.
		onAfterViews();
	}

	private void injectFragmentArguments_() {
		Bundle args = getArguments();
		// args is null when the fragment was created without setArguments, and each field then
		// keeps its default. A single missing key skips only that field, so for example testIndex
		// stays 0 on a fresh instance.
		if (args!= null) {
			if (args.containsKey(GAP_EXERCISE_GROUP_ARG)) {
				// The stored object is cast back to ExerciseGroup, so anything else put under this
				// key throws a ClassCastException here.
				gapExerciseGroup = ((ExerciseGroup) args.getSerializable(GAP_EXERCISE_GROUP_ARG));
			}
			if (args.containsKey(TEST_INDEX_ARG)) {
				testIndex = args.getInt(TEST_INDEX_ARG);
			}
			if (args.containsKey(NEXT_EXERCISE_GROUP_ARG)) {
				nextExerciseGroup = ((ExerciseGroup) args.getSerializable(NEXT_EXERCISE_GROUP_ARG));
			}
		}
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, PFStartPreviewFragment> {

		@Override
		public PFStartPreviewFragment build() {
			// build always creates the annotated subclass, so argument injection and view binding
			// apply even though callers only see the base type.
			PFStartPreviewFragment_ fragment_ = new PFStartPreviewFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ gapExerciseGroup(ExerciseGroup gapExerciseGroup) {
			args.putSerializable(GAP_EXERCISE_GROUP_ARG, gapExerciseGroup);
			return this;
		}

		public FragmentBuilder_ testIndex(int testIndex) {
			args.putInt(TEST_INDEX_ARG, testIndex);
			return this;
		}

		public FragmentBuilder_ nextExerciseGroup(ExerciseGroup nextExerciseGroup) {
			args.putSerializable(NEXT_EXERCISE_GROUP_ARG, nextExerciseGroup);
			return this;
		}

	}

}
