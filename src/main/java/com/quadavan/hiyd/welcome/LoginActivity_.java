/*
 * Sets up LoginActivity at runtime. During onCreate it fills in the preferences, the input method
 * service, the intent extras and any saved state. It then sets the login layout, which fires a
 * view-changed notice that binds the widgets, attaches text watchers and the agreement click, and
 * runs the toolbar and after-view hooks. The extras finishOnSucc and vCode land in fields of
 * LoginBaseActivity, and lastMobile survives recreation through the saved-state bundle.
 * IntentBuilder_ builds the Intent that opens this screen from a Context or from either kind of
 * Fragment, with typed setters for both extras.
 */
package com.quadavan.hiyd.welcome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.LoginPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
  extends LoginActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Extra keys: they must match the literals read in injectExtras_ and written by IntentBuilder_.
   */
  public final static String FINISH_ON_SUCC_EXTRA = "finishOnSucc";
  public final static String V_CODE_EXTRA = "vCode";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in before init_ so that registerOnViewChangedListener attaches this
    // activity to its own notifier. The previous notifier is put back after super.onCreate, so
    // other objects created later are not tied to this one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called only after init_ and super.onCreate, so loginPrefs_, the extras and the restored
    // lastMobile are all set before onViewChanged and onAfterViews read them.
    setContentView(R.layout.welcome_activity_login);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return this.findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // Must exist before the layout is set, because onAfterViews reads loginPrefs_ and would hit
    // null otherwise.
    loginPrefs_ = new LoginPrefs_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    inputMethodManager = ((InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
    // Extras are read first and saved state second; both finish before onAfterInject and before
    // any view is bound.
    injectExtras_();
    restoreSavedInstanceState_(savedInstanceState);
    onAfterInject();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies only after the superclass call, so the views exist when
    // onViewChanged runs. A second call rebinds every field and adds another pair of text
    // watchers.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Entry points for opening this screen, for example intent(ctx).finishOnSucc(true).start().
   */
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
    // Fields are filled from the current layout; an id that the layout lacks leaves its field
    // null.
    appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
    sns = hasViews.internalFindViewById(R.id.sns);
    sns_wechat = hasViews.internalFindViewById(R.id.sns_wechat);
    sns_qq = hasViews.internalFindViewById(R.id.sns_qq);
    sns_weico = hasViews.internalFindViewById(R.id.sns_weico);
    mobile = ((EditText) hasViews.internalFindViewById(R.id.mobile));
    password = ((EditText) hasViews.internalFindViewById(R.id.password));
    login = ((Button) hasViews.internalFindViewById(R.id.login));
    {
      // The click handler is attached only when the layout contains the agreement view.
      View view = hasViews.internalFindViewById(R.id.agreement);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            LoginActivity_.this.agreement();
          }

        }
        );
      }
    }
    {
      // The mobile and password edits both call changeLoginButtonState after every change, so the
      // button state follows the typed text.
      final TextView view = ((TextView) hasViews.internalFindViewById(R.id.mobile));
      if (view!= null) {
        view.addTextChangedListener(new TextWatcher() {

          @Override
          public void afterTextChanged(Editable s) {
            LoginActivity_.this.changeLoginButtonState(view, s);
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

        }
        );
      }
    }
    {
      final TextView view = ((TextView) hasViews.internalFindViewById(R.id.password));
      if (view!= null) {
        view.addTextChangedListener(new TextWatcher() {

          @Override
          public void afterTextChanged(Editable s) {
            LoginActivity_.this.changeLoginButtonState(view, s);
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

        }
        );
      }
    }
    // Order matters. Widgets are bound first, then the toolbar is set up. Next, onAfterViews reads
    // preferences and may overwrite the restored lastMobile. afterViews runs last.
    setupToolbar();
    onAfterViews();
    afterViews();
  }

  private void injectExtras_() {
    // A missing key leaves its field unchanged, which is false on first creation.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("finishOnSucc")) {
        finishOnSucc = ((boolean) extras_.getBoolean("finishOnSucc"));
      }
      if (extras_.containsKey("vCode")) {
        vCode = ((boolean) extras_.getBoolean("vCode"));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A new Intent updates finishOnSucc and vCode; keys the new Intent lacks keep their old
    // values.
    injectExtras_();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // lastMobile can be null here, for instance after a tap on the mobile field has cleared the
    // remembered number.
    outState.putString("lastMobile", lastMobile);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return ;
    }
    // With no saved state, lastMobile keeps whatever value it had.
    lastMobile = ((String) savedInstanceState.getString("lastMobile"));
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_>
  {

    /**
     * The constructor used sets at most one of these; both are null when the builder started from
     * a Context.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, LoginActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), LoginActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), LoginActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tried in this order: the support fragment (called without options), then the framework
      // fragment, then an Activity context. A plain Context falls back to startActivity, where
      // requestCode is dropped and no result comes back.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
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

    /**
     * Written under the same key that injectExtras_ reads back.
     */
    public IntentBuilder_ finishOnSucc(boolean finishOnSucc) {
      return ((IntentBuilder_) super.extra("finishOnSucc", finishOnSucc));
    }

    public IntentBuilder_ vCode(boolean vCode) {
      return ((IntentBuilder_) super.extra("vCode", vCode));
    }

  }

}
