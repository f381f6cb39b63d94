/*
 * Hooks ChooseLevelFragment into the Android fragment lifecycle. onCreate copies the arguments and
 * any saved state into the fields. onCreateView inflates the layout, and onViewCreated binds the
 * views and the back and save clicks, then calls baseAfterViews and bindData. exerciseGroups,
 * exerciseGroup and checkId are saved across recreation, and onDownloadComplate is moved onto the
 * UI thread. FragmentBuilder_ writes arguments under the same keys that injectFragmentArguments_
 * reads.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseLevelFragment_
  extends ChooseLevelFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Argument keys; orientation, centerX and centerY feed fields that ChooseLevelFragment inherits
   * from a superclass.
   */
  public static final String CENTER_X_ARG = "centerX";
  public static final String CENTER_Y_ARG = "centerY";
  public static final String DAY_INDEX_ARG = "dayIndex";
  public static final String EXERCISE_GROUPS_ARG = "exerciseGroups";
  public static final String EXERCISE_GROUP_INDEX_ARG = "exerciseGroupIndex";
  public static final String ID_ARG = "id";
  public static final String ORIENTATION_ARG = "orientation";
  /**
   * Root view; null before onCreateView and after onDestroyView, when internalFindViewById returns
   * null.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's notifier while init_ runs so registerOnViewChangedListener attaches
    // this instance to it, then restores the previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // init_ runs first, so arguments and saved state are already in the fields when the base
    // onCreate runs.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static ChooseLevelFragment_.FragmentBuilder_ builder() {
    return new ChooseLevelFragment_.FragmentBuilder_();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The superclass view takes precedence; the layout is inflated only when it returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.training_fragment_video_chose_level, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // Drops references to the destroyed views; onViewChanged binds them again for the next view.
    super.onDestroyView();
    contentView_ = null;
    radioGroup = null;
    imageView = null;
    actionNameTv = null;
    videoView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Arguments first, then saved state, so a restored exerciseGroups replaces the one from the
    // arguments.
    injectFragmentArguments_();
    restoreSavedInstanceState_(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the view exists, which triggers onViewChanged and through it bindData.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast to the caller's type; a wrong type fails where the result is assigned.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // An id not in the layout leaves the field null.
    radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.radioGroup));
    imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
    actionNameTv = ((TextView) hasViews.internalFindViewById(R.id.actionNameTv));
    videoView = ((TextureVideoView) hasViews.internalFindViewById(R.id.videoView));
    View view_back = hasViews.internalFindViewById(R.id.back);
    View view_save = hasViews.internalFindViewById(R.id.save);
    if (view_back!= null) {
      view_back.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ChooseLevelFragment_.this.back();
        }

      }
      );
    }
    if (view_save!= null) {
      view_save.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ChooseLevelFragment_.this.save();
        }

      }
      );
    }
    // Base setup runs before bindData, which needs the view fields assigned above.
    baseAfterViews();
    bindData();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // Keys that are absent leave the field at its current value, 0 or null for a new instance.
    if (args_ != null) {
      if (args_.containsKey("orientation")) {
        orientation = args_.getInt("orientation");
      }
      if (args_.containsKey("centerX")) {
        centerX = args_.getInt("centerX");
      }
      if (args_.containsKey("centerY")) {
        centerY = args_.getInt("centerY");
      }
      if (args_.containsKey("id")) {
        id = args_.getLong("id");
      }
      if (args_.containsKey("dayIndex")) {
        dayIndex = args_.getInt("dayIndex");
      }
      if (args_.containsKey("exerciseGroupIndex")) {
        exerciseGroupIndex = args_.getInt("exerciseGroupIndex");
      }
      if (args_.containsKey("exerciseGroups")) {
        exerciseGroups = ((ArrayList<ExerciseGroup> ) args_.getSerializable("exerciseGroups"));
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // exerciseGroups must be serializable to be stored here.
    outState.putSerializable("exerciseGroups", exerciseGroups);
    outState.putSerializable("exerciseGroup", exerciseGroup);
    outState.putLong("checkId", checkId);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // No saved state on first creation, so only the arguments apply.
    if (savedInstanceState == null) {
      return ;
    }
    exerciseGroups = ((ArrayList<ExerciseGroup> ) savedInstanceState.getSerializable("exerciseGroups"));
    exerciseGroup = ((ExerciseGroup) savedInstanceState.getSerializable("exerciseGroup"));
    checkId = savedInstanceState.getLong("checkId");
  }

  @Override
  void onDownloadComplate() {
    // Download callbacks end up here, and the base method touches the dialog and views, so it is
    // posted to the UI thread with zero delay.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        ChooseLevelFragment_.super.onDownloadComplate();
      }

    }
    , 0L);
  }

  /**
   * A static helper to build the ChooseLevelFragment_ instance with arguments.
   * 
   */
  public static class FragmentBuilder_
    extends FragmentBuilder<ChooseLevelFragment_.FragmentBuilder_ , ChooseLevelFragment>
  {


    /**
     * Creates the fragment with the arguments collected by the chained setters.
     */
    @Override
    public ChooseLevelFragment build() {
      ChooseLevelFragment_ fragment_ = new ChooseLevelFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * Each setter writes one argument under its key and returns the builder for chaining.
     */
    public ChooseLevelFragment_.FragmentBuilder_ orientation(int orientation) {
      args.putInt("orientation", orientation);
      return this;
    }

    public ChooseLevelFragment_.FragmentBuilder_ centerX(int centerX) {
      args.putInt("centerX", centerX);
      return this;
    }

    public ChooseLevelFragment_.FragmentBuilder_ centerY(int centerY) {
      args.putInt("centerY", centerY);
      return this;
    }

    public ChooseLevelFragment_.FragmentBuilder_ id(long id) {
      args.putLong("id", id);
      return this;
    }

    public ChooseLevelFragment_.FragmentBuilder_ dayIndex(int dayIndex) {
      args.putInt("dayIndex", dayIndex);
      return this;
    }

    public ChooseLevelFragment_.FragmentBuilder_ exerciseGroupIndex(int exerciseGroupIndex) {
      args.putInt("exerciseGroupIndex", exerciseGroupIndex);
      return this;
    }

    /**
     * Stored as a Serializable; the fragment receives the list that getSerializable returns.
     */
    public ChooseLevelFragment_.FragmentBuilder_ exerciseGroups(ArrayList<ExerciseGroup> exerciseGroups) {
      args.putSerializable("exerciseGroups", exerciseGroups);
      return this;
    }

  }

}
