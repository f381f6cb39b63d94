/*
 * Builds the portrait control view: once, on its first onFinishInflate, it inflates the portrait
 * layout into itself, then binds the inherited view fields and click listeners in onViewChanged.
 * The constructor subscribes this view to its own notifier so that the inflation step can call
 * back into onViewChanged. Callers must wait until onFinishInflate has run before using the base
 * class setters, because the fields are null until then.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingVideoView_
  extends TrainingVideoView
  implements HasViews, OnViewChangedListener
{

  /**
   * True once the portrait layout has been inflated; it keeps a repeated onFinishInflate from
   * adding the children twice.
   */
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public TrainingVideoView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * A view made in code gets no onFinishInflate from the framework, so this factory calls it
   * before handing the view back.
   */
  public static TrainingVideoView build(Context context, AttributeSet attrs) {
    TrainingVideoView_ instance = new TrainingVideoView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // The layout's views become children of this RelativeLayout itself.
      inflate(getContext(), R.layout.training_layout_video_op, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  /**
   * Installs this view's notifier as the current one only while registering, then restores
   * whatever notifier was current before.
   */
  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    return ((T)findViewById(id));
  }

  /**
   * Looks each id up in this view's own children; an id that is absent gives a null field and no
   * click listener.
   */
  public void onViewChanged(HasViews hasViews) {
    trainingFunction = ((View) hasViews.internalFindViewById(R.id.training_function));
    trainingNameLayout = ((View) hasViews.internalFindViewById(R.id.training_name_layout));
    trainingName = ((TextView) hasViews.internalFindViewById(R.id.training_name));
    trainingProgress = ((TextView) hasViews.internalFindViewById(R.id.training_progress));
    trainingProgressTotal = ((TextView) hasViews.internalFindViewById(R.id.training_progress_total));
    trainingProgressTime = ((TextView) hasViews.internalFindViewById(R.id.training_progress_time));
    totalTime = ((TextView) hasViews.internalFindViewById(R.id.total_time));
    trainingProgressBar = ((CircularProgressBar) hasViews.internalFindViewById(R.id.training_progress_bar));
    bottomProgressBar = ((BottomProgressBar) hasViews.internalFindViewById(R.id.bottom_progress_bar));
    trainingPause = ((ImageView) hasViews.internalFindViewById(R.id.training_pause));
    trainingPrevious = ((View) hasViews.internalFindViewById(R.id.training_previous));
    trainingNext = ((View) hasViews.internalFindViewById(R.id.training_next));
    trainingLevel = ((View) hasViews.internalFindViewById(R.id.training_level));
    trainingDemo = ((View) hasViews.internalFindViewById(R.id.training_demo));
    {
      View view = hasViews.internalFindViewById(R.id.training_previous);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TrainingVideoView_.this.trainingPrevious(view);
          }
        });
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.training_next);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TrainingVideoView_.this.trainingNext(view);
          }
        });
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.training_pause);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TrainingVideoView_.this.trainingPause(view);
          }
        });
      }
    }
    {
      // training_media is only given a tap handler and is not kept in a field.
      View view = hasViews.internalFindViewById(R.id.training_media);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TrainingVideoView_.this.trainingMedia(view);
          }
        });
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.training_level);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TrainingVideoView_.this.trainingLevel(view);
          }
        });
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.training_demo);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TrainingVideoView_.this.trainingDemo(view);
          }
        });
      }
    }
  }

}
