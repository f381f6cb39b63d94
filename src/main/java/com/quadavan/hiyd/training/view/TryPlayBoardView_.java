/*
 * Inflates a playback control-board layout into this view, binds its child views to fields of the
 * parent class and routes their clicks to the parent's handler methods. Construction calls init_,
 * which registers this view with its own notifier. Whether build or the layout inflater triggers
 * onFinishInflate, the first call inflates the layout and fires the notifier. That calls
 * onViewChanged to look up the children, attach listeners and finally run onAfterViews.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TryPlayBoardView_
  extends TryPlayBoardView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards inflation so the layout is added only once, even when onFinishInflate runs both from
   * build and from the framework.
   */
  private boolean alreadyInflated_ = false;
  /**
   * Per-instance notifier; notifyViewChanged on it calls back into onViewChanged once init_ has
   * registered this view.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public TryPlayBoardView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * For creating the view in code: no inflater will call onFinishInflate, so build calls it itself
   * to inflate and bind the children.
   */
  public static TryPlayBoardView build(Context context, AttributeSet attrs) {
    TryPlayBoardView_ instance = new TryPlayBoardView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Inflates with this as the parent, so the children can later be found through findViewById
      // on this view.
      inflate(getContext(), R.layout.training_layout_trytraining_ctrl_board, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    // The parent hook runs on every call, including repeated ones that skip inflation.
    super.onFinishInflate();
  }

  private void init_() {
    // Registration goes to whichever notifier is current, so this one is swapped in, this view is
    // registered, and the previous one is restored so other views' registrations go where they did
    // before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    return ((T)findViewById(id));
  }

  public void onViewChanged(HasViews hasViews) {
    // A field stays null when the layout lacks its id; the null checks below then skip attaching
    // that listener.
    trainingFunction = ((View) hasViews.internalFindViewById(R.id.training_function));
    trainingNameLayout = ((View) hasViews.internalFindViewById(R.id.training_name_layout));
    trainingPrevious = ((View) hasViews.internalFindViewById(R.id.training_previous));
    trainingNext = ((View) hasViews.internalFindViewById(R.id.training_next));
    onBack = ((View) hasViews.internalFindViewById(R.id.onBack));
    trainingMedia = ((View) hasViews.internalFindViewById(R.id.training_media));
    trainingLevel = ((View) hasViews.internalFindViewById(R.id.training_level));
    trainingDemo = ((View) hasViews.internalFindViewById(R.id.training_demo));
    // The pause checkbox is only bound here; no click listener is attached to it.
    trainingPause = ((CheckBox) hasViews.internalFindViewById(R.id.training_pause));
    trainingName = ((TextView) hasViews.internalFindViewById(R.id.training_name));
    {
      View view = trainingPrevious;
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TryPlayBoardView_.this.trainingPrevious();
          }
        });
      }
    }
    {
      View view = trainingNext;
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TryPlayBoardView_.this.trainingNext();
          }
        });
      }
    }
    {
      View view = onBack;
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TryPlayBoardView_.this.onBack();
          }
        });
      }
    }
    {
      View view = trainingMedia;
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TryPlayBoardView_.this.trainingMedia();
          }
        });
      }
    }
    {
      View view = trainingLevel;
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TryPlayBoardView_.this.trainingLevel();
          }
        });
      }
    }
    {
      View view = trainingDemo;
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            TryPlayBoardView_.this.trainingDemo();
          }
        });
      }
    }
    // Runs after every field is bound and every listener set, so the parent's setup can rely on
    // them.
    onAfterViews();
  }

}
