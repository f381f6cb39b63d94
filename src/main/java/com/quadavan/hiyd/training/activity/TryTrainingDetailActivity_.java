/*
 * Binds the detail screen's views and intent extra, then starts it up in a fixed order. onCreate
 * first reads cid from the intent; setContentView then triggers onViewChanged, which assigns every
 * view field, wires the start_text click and finally calls doAfterViews, so loading sees both the
 * id and the bound views. The four view callbacks the presenter uses are reposted to the UI
 * thread, so they can be called from any thread. IntentBuilder_ builds the launch intent with the
 * cid extra and starts it from a context, a framework fragment or a support fragment.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.TryTrainingDetail;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TryTrainingDetailActivity_ extends TryTrainingDetailActivity
    implements HasViews,  OnViewChangedListener {

  /**
   * Intent extra key, written by IntentBuilder_.cid and read by injectExtras_.
   */
  public static final String CID_EXTRA = "cid";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped in around init_, so that registerOnViewChangedListener
    // attaches this activity to its own notifier. The previous notifier is restored after
    // super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is inflated last. The overridden setContentView then fires onViewChanged and with
    // it doAfterViews, so the whole setup runs inside onCreate.
    setContentView(R.layout.training_activity_trytraining_detail);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the type of the receiving field decides T, so an id bound to the wrong view
    // class fails with ClassCastException at the assignment.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each setContentView overload notifies the listener, so views are rebound whichever overload
    // is used.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    statefulLayout = hasViews.internalFindViewById(R.id.statefulLayout);
    recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
    name = hasViews.internalFindViewById(R.id.name);
    short_desc = hasViews.internalFindViewById(R.id.short_desc);
    background = hasViews.internalFindViewById(R.id.background);
    mytest = hasViews.internalFindViewById(R.id.mytest);
    cover_layout = hasViews.internalFindViewById(R.id.cover_layout);
    appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
    join_cnt = hasViews.internalFindViewById(R.id.join_cnt);
    // start_text is optional: its click handler is attached only when the view exists in the
    // layout.
    View view_start_text = hasViews.internalFindViewById(R.id.start_text);
    if (view_start_text != null) {
      view_start_text.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          TryTrainingDetailActivity_.this.doStartCourse(view);
        }
      });
    }
    // Runs after every field is assigned, because doAfterViews dereferences them.
    doAfterViews();
  }

  private void injectExtras_() {
    // cid keeps its current value, 0 on first creation, when there are no extras or no cid key.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(CID_EXTRA)) {
        cid = extras_.getLong(CID_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // A replacing intent updates cid; this method does not reload the data that is already shown.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void renderToRecycleView(final List<ViewItemData> viewItems) {
    // The superclass body runs on the main thread, so the presenter may call this from a worker
    // thread. The three methods below wrap their bodies the same way.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TryTrainingDetailActivity_.super.renderToRecycleView(viewItems);
      }
    }, 0L);
  }

  @Override
  public void renderHeader(final TryTrainingDetail d) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TryTrainingDetailActivity_.super.renderHeader(d);
      }
    }, 0L);
  }

  @Override
  public void notifyItemInserted(final Object obj, final int p) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TryTrainingDetailActivity_.super.notifyItemInserted(obj, p);
      }
    }, 0L);
  }

  @Override
  public void notifyItemChanged(final Object obj, final int p) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TryTrainingDetailActivity_.super.notifyItemChanged(obj, p);
      }
    }, 0L);
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment;

    private androidx.fragment.app.Fragment fragmentSupport;

    public IntentBuilder_(Context context) {
      super(context, TryTrainingDetailActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), TryTrainingDetailActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), TryTrainingDetailActivity_.class);
      fragmentSupport = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Prefers the support fragment, then the framework fragment, so the result returns to that
      // fragment. An Activity context starts for result through ActivityCompat. Any other context
      // starts the activity without a result, so requestCode is dropped there. The support
      // fragment path passes no options.
      if (fragmentSupport != null) {
        fragmentSupport.startActivityForResult(intent, requestCode);
      } else {
        if (fragment != null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public IntentBuilder_ cid(long cid) {
      // Stores the course id under CID_EXTRA and returns the builder for chaining.
      return super.extra(CID_EXTRA, cid);
    }
  }
}
