/*
 * Subclass of ModifySendCodeActivity that creates userPrefs and reads the type extra. It also
 * restores hasSendCode from saved state and binds the views, then calls setupToolbar and
 * onAfterViews. init_ runs before super.onCreate with this activity's notifier made current, so
 * preferences, type and hasSendCode are ready before the parent's onCreate. Setting the layout
 * afterwards triggers onViewChanged. Builders provide a typed type setter, and onSaveInstanceState
 * and restoreSavedInstanceState_ carry hasSendCode through recreation under the same key.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModifySendCodeActivity_ extends ModifySendCodeActivity
        implements HasViews, OnViewChangedListener{

    /**
     * Receives only this activity as listener, so notifications rebind only this activity's view
     * fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current during init_ routes the listener registration into it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.personal_activity_modify_send_code);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Created first, so both onAfterViews and send can read the stored mobile number.
        userPrefs = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // type is injected before the layout is set, so onAfterViews already knows which title to
        // show and submit knows which branch to take.
        injectExtras_();
        // A null bundle on a fresh launch leaves hasSendCode false.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each setContentView overload triggers a full rebind followed by onAfterViews, so a
        // replaced layout runs the mobile-number check again.
        onViewChangedNotifier_ .notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_ .notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_ .notifyViewChanged(this);
    }

    public static ModifySendCodeActivity_.IntentBuilder_ intent(Context context) {
        return new ModifySendCodeActivity_.IntentBuilder_(context);
    }

    public static ModifySendCodeActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ModifySendCodeActivity_.IntentBuilder_(fragment);
    }

    public static ModifySendCodeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ModifySendCodeActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = (com.google.android.material.appbar.AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (androidx.appcompat.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (android.widget.TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        mobileNo = (TextView) hasViews.internalFindViewById(R.id.mobileNo);
        getCode = (Button) hasViews.internalFindViewById(R.id.getCode);
        sendByPhone = (TextView) hasViews.internalFindViewById(R.id.sendByPhone);
        code = (EditText) hasViews.internalFindViewById(R.id.code);
        setupToolbar();
        // Runs last, after every view field is assigned, because it writes to mobileNo and may
        // finish the activity.
        onAfterViews();
    }

    /**
     * Extra key read by injectExtras_ and written by the type setter.
     */
    public static final String TYPE_EXTRA = "type";

    /**
     * Builds an intent aimed at ModifySendCodeActivity_; the context comes from getActivity() when
     * it is built from a fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ModifySendCodeActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ModifySendCodeActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ModifySendCodeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ModifySendCodeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(
                int requestCode) {
            // Tries the support fragment, then the framework fragment, then an Activity context; a
            // plain context starts the activity without any result. The support fragment path
            // drops lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent,
                                requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Expected values are TYPE_PWD, TYPE_MOBILE and TYPE_MOBILE_MODIFY; without this setter
         * type stays 0.
         */
        public ModifySendCodeActivity_.IntentBuilder_ type(int type) {
            return super.extra(TYPE_EXTRA, type);
        }

    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Absent extras or an absent key leave type unchanged.
        if (extras_!= null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getInt(TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads type from the replacement intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "hasSendCode", the key restoreSavedInstanceState_ reads back.
        outState.putBoolean("hasSendCode", hasSendCode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The parent's onResume sets hasSendCode back to false after this restore.
        hasSendCode = savedInstanceState.getBoolean("hasSendCode");
    }

}
