/*
 * Wraps PFPreviewActivity to bind its views, wire the show_result click, read the tests, pic and
 * cid intent extras, and hand renderToRecycleView to the main thread, using AndroidAnnotations
 * helpers. onCreate registers this activity with its own OnViewChangedNotifier and injects extras
 * before the parent's onCreate runs. setContentView then fires that notifier, which calls
 * onViewChanged to look up the views and finally doAfterViews. IntentBuilder_ puts the same three
 * extras on an intent and starts the activity from a support fragment, a framework fragment or a
 * plain context.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTest;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PFPreviewActivity_
  extends PFPreviewActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Extra keys shared by injectExtras_ and the IntentBuilder_ setters; both sides must use the
   * same strings.
   */
  public final static String TESTS_EXTRA = "tests";
  public final static String PIC_EXTRA = "pic";
  public final static String CID_EXTRA = "cid";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Extras are injected before super.onCreate so tests, pic and cid are already set when the
    // parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Content is set only after the notifier is restored; the notifyViewChanged call in
    // setContentView then drives onViewChanged and doAfterViews.
    setContentView(R.layout.training_fragment_physicalfitness_commit_preview);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so the caller's choice of T decides the view type, and a wrong choice
    // fails only where the result is used.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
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

  public static PFPreviewActivity_.IntentBuilder_ intent(Context context) {
    return new PFPreviewActivity_.IntentBuilder_(context);
  }

  public static PFPreviewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new PFPreviewActivity_.IntentBuilder_(fragment);
  }

  public static PFPreviewActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new PFPreviewActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
    background = ((ImageView) hasViews.internalFindViewById(R.id.background));
    View view_show_result = hasViews.internalFindViewById(R.id.show_result);
    // The click handler is bound only when the layout contains show_result; otherwise the lookup
    // returns null and no click is wired.
    if (view_show_result!= null) {
      view_show_result.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          PFPreviewActivity_.this.show_result();
        }

      }
      );
    }
    // doAfterViews runs last, after all three view fields are assigned, so it can use them
    // directly.
    doAfterViews();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // A field is overwritten only when its key is present, so a missing extra leaves the field's
    // current value in place.
    if (extras_!= null) {
      if (extras_.containsKey(TESTS_EXTRA)) {
        // The stored value must be an ArrayList of PFTest, or the cast throws ClassCastException.
        tests = ((ArrayList<PFTest> ) extras_.getSerializable(TESTS_EXTRA));
      }
      if (extras_.containsKey(PIC_EXTRA)) {
        pic = extras_.getString(PIC_EXTRA);
      }
      if (extras_.containsKey(CID_EXTRA)) {
        cid = extras_.getLong(CID_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reading extras here means a replacing intent overwrites only the fields whose keys it
    // carries.
    injectExtras_();
  }

  @Override
  public void renderToRecycleView(final List<ViewItemData> items) {
    // The parent's rendering is queued through UiThreadExecutor with an empty id and zero delay,
    // so the list is touched on the main thread whichever thread the presenter calls from.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PFPreviewActivity_.super.renderToRecycleView(items);
      }

    }
    , 0);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<PFPreviewActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PFPreviewActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), PFPreviewActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), PFPreviewActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Preference order is support fragment, then framework fragment, then an Activity context,
      // so the result is delivered to whichever of these launched the builder.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A context that is not an Activity cannot receive a result, so requestCode is dropped
            // and the activity is just started.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Each setter writes under the same key that injectExtras_ reads, e.g. cid(42) is later read
     * back by getLong(CID_EXTRA).
     */
    public PFPreviewActivity_.IntentBuilder_ tests(ArrayList<PFTest> tests) {
      return super.extra("tests", tests);
    }

    public PFPreviewActivity_.IntentBuilder_ pic(String pic) {
      return super.extra("pic", pic);
    }

    public PFPreviewActivity_.IntentBuilder_ cid(long cid) {
      return super.extra("cid", cid);
    }

  }

}
