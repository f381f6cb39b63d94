/*
 * Extends CameraFragment with argument injection, view binding and click wiring. onCreate
 * registers the fragment on its own OnViewChangedNotifier and copies the select, labels and social
 * arguments into fields before the parent's onCreate runs. onCreateView keeps the parent's view or
 * inflates photo_fragment_camera. onViewCreated then fires onViewChanged, which looks up the five
 * views, attaches the mode and takepicture click handlers and calls onAfterViews. onDestroyView
 * clears every bound reference, and FragmentBuilder_ fills the argument Bundle that
 * injectFragmentArguments_ later reads.
 */
package com.quadavan.hiyd.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.view.SquareCameraPreview;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraFragment_
  extends CameraFragment
  implements HasViews, OnViewChangedListener
{

  public final static String SELECT_ARG = "select";
  public final static String LABELS_ARG = "labels";
  public final static String SOCIAL_ARG = "social";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped in only around init_, so the registration inside init_
    // attaches this fragment to its own notifier; the previous notifier is put back after
    // super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so the argument fields are already set while the parent creates.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // contentView_ is null until onCreateView stores a view and again after onDestroyView, so
    // lookups outside that window return null.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.photo_fragment_camera, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the view and every field bound in onViewChanged so none outlives the destroyed
    // hierarchy; they are bound again on the next onViewCreated.
    contentView_ = null;
    takePicture = null;
    mPreviewView = null;
    bottom = null;
    mode = null;
    container = null;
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

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    takePicture = hasViews.internalFindViewById(R.id.takepicture);
    mPreviewView = ((SquareCameraPreview) hasViews.internalFindViewById(R.id.camera_preview_view));
    bottom = hasViews.internalFindViewById(R.id.bottom);
    mode = hasViews.internalFindViewById(R.id.mode);
    container = hasViews.internalFindViewById(R.id.container);
    // A lookup is null when the layout lacks the id, so listeners are attached only to views that
    // were found.
    if (mode!= null) {
      mode.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraFragment_.this.mode(view);
        }

      }
      );
    }
    if (takePicture!= null) {
      takePicture.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CameraFragment_.this.takepicture(view);
        }

      }
      );
    }
    // Called last, after all five fields are bound and both listeners are attached.
    onAfterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // A missing key leaves its field untouched; for example, building without select() keeps
    // select at its existing value.
    if (args_!= null) {
      if (args_.containsKey(SELECT_ARG)) {
        select = args_.getBoolean(SELECT_ARG);
      }
      if (args_.containsKey(LABELS_ARG)) {
        labels = args_.getStringArrayList(LABELS_ARG);
      }
      if (args_.containsKey(SOCIAL_ARG)) {
        social = args_.getBoolean(SOCIAL_ARG);
      }
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, CameraFragment> {


    @Override
    public CameraFragment build() {
      // The builder's Bundle becomes the fragment's arguments, which injectFragmentArguments_
      // reads back during onCreate.
      CameraFragment_ fragment_ = new CameraFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ select(boolean select) {
      args.putBoolean(SELECT_ARG, select);
      return this;
    }

    public FragmentBuilder_ labels(ArrayList<String> labels) {
      args.putStringArrayList(LABELS_ARG, labels);
      return this;
    }

    public FragmentBuilder_ social(boolean social) {
      args.putBoolean(SOCIAL_ARG, social);
      return this;
    }

  }

}
