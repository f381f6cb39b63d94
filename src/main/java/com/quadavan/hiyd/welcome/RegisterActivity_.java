/*
 * Adds dependency injection and view binding to RegisterActivity, and gives callers a builder that
 * starts this screen. onCreate installs this instance's change notifier, runs init_ to set the
 * preference and input method fields, and registers this object as the view-changed listener. It
 * then runs the superclass onCreate, restores the previous notifier and sets the layout. Setting
 * the layout fires onViewChanged, which looks up the view fields, attaches the click and text
 * listeners, and then calls setupToolbar and onAfterViews. IntentBuilder_ picks the right start
 * call for a Context, a platform Fragment or a support Fragment.
 */
package com.quadavan.hiyd.welcome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.LoginPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_ extends RegisterActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during init_. It is kept per instance so that view changes in
     * this activity reach only this activity's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ adds to whichever notifier is installed at that moment,
        // so this instance's notifier must be put in place first. The previous notifier is put
        // back once setup ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so loginPrefs_ and inputMethodManager are already set, and
        // onAfterInject has already run, when the superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate and goes through the overridden setContentView, so the views
        // are bound only once the layout exists.
        setContentView(R.layout.welcome_activity_register_new);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong type fails with ClassCastException where the
        // result is assigned, not here.
        return (T) findViewById(id);
    }

    /**
     * Sets the injected fields and registers this activity as a view-changed listener. It must run
     * while this instance's notifier is installed.
     */
    private void init_(Bundle savedInstanceState) {
        loginPrefs_ = new LoginPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies after inflating, so replacing the content view
        // binds the fields again against the new hierarchy.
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

    /**
     * Starting points for IntentBuilder_, one for each kind of caller that can launch this screen.
     */
    public static RegisterActivity_.IntentBuilder_ intent(Context context) {
        return new RegisterActivity_.IntentBuilder_(context);
    }

    public static RegisterActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RegisterActivity_.IntentBuilder_(fragment);
    }

    public static RegisterActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new RegisterActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These lookups store null when the layout lacks an id. Only the listener setup below
        // checks for null, so code that uses these fields must expect a missing view.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        sns = ((ViewGroup) hasViews.internalFindViewById(R.id.sns));
        sns_wechat = hasViews.internalFindViewById(R.id.sns_wechat);
        sns_qq = hasViews.internalFindViewById(R.id.sns_qq);
        sns_weico = hasViews.internalFindViewById(R.id.sns_weico);
        mobile = ((EditText) hasViews.internalFindViewById(R.id.mobile));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        repassword = ((EditText) hasViews.internalFindViewById(R.id.repassword));
        register = ((Button) hasViews.internalFindViewById(R.id.register));
        // A tap on the agreement view runs agreement(). If the layout has no such view, nothing is
        // attached.
        View view_agreement = hasViews.internalFindViewById(R.id.agreement);
        if (view_agreement != null) {
            view_agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.agreement();
                }
            });
        }
        // Only afterTextChanged forwards anything. It passes the edited view and its final text to
        // changeLoginButtonState, so the button state is checked once per edit. Of the three
        // inputs, repassword gets no watcher here.
        final TextView mobileView = (TextView) hasViews.internalFindViewById(R.id.mobile);
        if (mobileView != null) {
            mobileView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    RegisterActivity_.this.changeLoginButtonState(mobileView, s);
                }
            });
        }
        final TextView passwordView = (TextView) hasViews.internalFindViewById(R.id.password);
        if (passwordView != null) {
            passwordView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    RegisterActivity_.this.changeLoginButtonState(passwordView, s);
                }
            });
        }
        // Runs after all fields are bound, so setupToolbar and onAfterViews can use toolbar and
        // the input views.
        setupToolbar();
        onAfterViews();
    }

    /**
     * The Fragment constructors use fragment.getActivity() as the context, so the fragment must be
     * attached when the builder is created.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<RegisterActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context. Any other context falls back to startActivity and gets no result. The
            // support fragment call leaves out lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
