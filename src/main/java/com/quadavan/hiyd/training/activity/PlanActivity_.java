/*
 * Subclass of PlanActivity that copies the "id", "url" and "type" extras into the inherited fields
 * and then calls onAfterInject, all before the superclass onCreate. No layout is set here, and no
 * view listener is registered, so notifyViewChanged does nothing for this class. IntentBuilder_
 * builds and starts the intent that carries the three extras.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanActivity_ extends PlanActivity
    implements HasViews {

  public static final String ID_EXTRA = "id";
  public static final String URL_EXTRA = "url";
  public static final String TYPE_EXTRA = "type";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and super.onCreate, then the previous one is
    // restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Injection must come first because onAfterInject reads id and url. This order also means the
    // course request starts before BaseActivity's onCreate runs.
    injectExtras_();
    onAfterInject();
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  private void injectExtras_() {
    // Missing extras leave the defaults: id 0, url null, type 0.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(ID_EXTRA)) {
        id = extras_.getLong(ID_EXTRA);
      }
      if (extras_.containsKey(URL_EXTRA)) {
        url = extras_.getString(URL_EXTRA);
      }
      if (extras_.containsKey(TYPE_EXTRA)) {
        type = extras_.getInt(TYPE_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Only the fields are refreshed here. onAfterInject is not run again, so a new intent does not
    // start a new lookup.
    injectExtras_();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    private androidx.fragment.app.Fragment fragmentSupport;

    public IntentBuilder_(Context context) {
      super(context, PlanActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), PlanActivity_.class);
      fragmentSupport_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), PlanActivity_.class);
      fragmentSupport = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The androidx fragment wins, then the platform fragment, then an Activity context. Any
      // other context falls back to startActivity without a request code.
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
     * For example, intent(ctx).id(7L).url(u).start() yields id == 7 and url == u in the launched
     * activity.
     */
    public IntentBuilder_ id(long id) {
      return super.extra(ID_EXTRA, id);
    }

    public IntentBuilder_ url(String url) {
      return super.extra(URL_EXTRA, url);
    }

    public IntentBuilder_ type(int type) {
      return super.extra(TYPE_EXTRA, type);
    }
  }
}
