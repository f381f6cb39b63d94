/*
 * Subclass of PhysicalFitnessActivity that copies the "cid" and "enterSub" extras from the
 * launching intent into inherited fields, binds the inherited view fields once a layout is set,
 * and wires the start and test buttons to their handlers. onCreate makes this instance's notifier
 * current, registers the activity as its listener and injects extras before the superclass
 * onCreate runs. It then sets the layout, which fires onViewChanged and finally doAfterViews.
 * Several render and notify methods are reposted to the UI thread before reaching the superclass.
 * IntentBuilder_ builds and starts the intent that carries the two extras.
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
import com.quadavan.hiyd.training.db.remote.PFEnter;
import com.quadavan.hiyd.training.db.remote.PhysicalFitness;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhysicalFitnessActivity_ extends PhysicalFitnessActivity
    implements HasViews, OnViewChangedListener {

  public static final String CID_EXTRA = "cid";
  public static final String ENTER_SUB_EXTRA = "enterSub";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes onViewChangedNotifier_ current so the registration in init_ goes to
    // it. The previous notifier is put back afterwards so other code's registrations are not
    // affected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Extras are injected before super.onCreate so cid and enterSub are already set when the
    // superclass onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after the notifier is restored. The setContentView override then
    // calls notifyViewChanged, and view fields are bound only at that point.
    setContentView(R.layout.training_activity_plan_detail_physicalfitness);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lets onViewChanged look up views through the HasViews interface by delegating to
    // Activity.findViewById.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies, so view fields are rebound whenever the content view
    // is replaced.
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

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any of these lookups yields null if the current layout lacks that id. Click listeners are
    // attached only when their view was found, and doAfterViews runs after every field is
    // assigned.
    customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    statefulLayout = hasViews.internalFindViewById(R.id.statefulLayout);
    recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
    name = hasViews.internalFindViewById(R.id.name);
    short_desc = hasViews.internalFindViewById(R.id.short_desc);
    start_text = hasViews.internalFindViewById(R.id.start_text);
    background = hasViews.internalFindViewById(R.id.background);
    mytest = hasViews.internalFindViewById(R.id.mytest);
    cover_layout = hasViews.internalFindViewById(R.id.cover_layout);
    appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
    join_cnt = hasViews.internalFindViewById(R.id.join_cnt);
    trainingDLProgressView = hasViews.internalFindViewById(R.id.trainingDLProgressView);
    if (start_text != null) {
      start_text.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PhysicalFitnessActivity_.this.doStartCourse(view);
        }
      });
    }
    if (mytest != null) {
      mytest.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PhysicalFitnessActivity_.this.showMytest(view);
        }
      });
    }
    doAfterViews();
  }

  private void injectExtras_() {
    // With no extras bundle, or a missing key, the field keeps its current value (cid defaults to
    // 0, enterSub to null). The cast throws ClassCastException if "enterSub" holds a different
    // serializable type.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(CID_EXTRA)) {
        cid = extras_.getLong(CID_EXTRA);
      }
      if (extras_.containsKey(ENTER_SUB_EXTRA)) {
        enterSub = (PFEnter.PFEnterSub) extras_.getSerializable(ENTER_SUB_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads extras from the new intent. Keys absent from it leave the earlier values in place.
    injectExtras_();
  }

  @Override
  void startCourse() {
    // runTask posts the superclass body to the main thread with no delay, so it runs on the UI
    // thread after this call returns rather than inside it.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PhysicalFitnessActivity_.super.startCourse();
      }
    }, 0L);
  }

  @Override
  public void renderToRecycleView(final List<ViewItemData> viewItemList) {
    // Only the list reference is captured, so changes the caller makes before the task runs are
    // visible to the superclass method.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PhysicalFitnessActivity_.super.renderToRecycleView(viewItemList);
      }
    }, 0L);
  }

  @Override
  public void rendToView(final PhysicalFitness course) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PhysicalFitnessActivity_.super.rendToView(course);
      }
    }, 0L);
  }

  @Override
  public void notifyItemInserted(final Object bean, final int postion) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PhysicalFitnessActivity_.super.notifyItemInserted(bean, postion);
      }
    }, 0L);
  }

  @Override
  public void notifyItemChanged(final Object bean, final int postion) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PhysicalFitnessActivity_.super.notifyItemChanged(bean, postion);
      }
    }, 0L);
  }

  /**
   * Remembers which kind of fragment, if any, created it; startForResult routes through that
   * fragment. The fragment constructors take the context from fragment.getActivity(), so the
   * fragment must be attached.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    private androidx.fragment.app.Fragment fragmentSupport;

    public IntentBuilder_(Context context) {
      super(context, PhysicalFitnessActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), PhysicalFitnessActivity_.class);
      fragmentSupport_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), PhysicalFitnessActivity_.class);
      fragmentSupport = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The androidx fragment is checked first, then the platform fragment, then an Activity
      // context. The androidx call passes no options, and a non-Activity context uses plain
      // startActivity, which ignores requestCode and returns no result.
      if (fragmentSupport != null) {
        fragmentSupport.startActivityForResult(intent, requestCode);
      } else {
        if (fragmentSupport_ != null) {
          fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stored as a long under CID_EXTRA. For example, intent(ctx).cid(42L).start() gives the new
     * activity cid == 42 through injectExtras_.
     */
    public IntentBuilder_ cid(long cid) {
      return super.extra(CID_EXTRA, cid);
    }

    public IntentBuilder_ enterSub(PFEnter.PFEnterSub enterSub) {
      return super.extra(ENTER_SUB_EXTRA, enterSub);
    }
  }
}
