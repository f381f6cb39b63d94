/*
 * Subclass of ModifyPwdResetActivity that copies the mobileNo, vCode and redirectFlag extras into
 * the parent's fields and binds the toolbar and the two new-password fields. It also provides
 * builders with typed setters for those extras. init_ registers the view listener and injects
 * extras before super.onCreate, so the parent already sees the values there. The layout is set
 * afterwards, which triggers onViewChanged and setupToolbar. setIntent injects again, so a
 * replacement intent updates the fields.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModifyPwdResetActivity_ extends ModifyPwdResetActivity
        implements HasViews, OnViewChangedListener{

    /**
     * Receives only this activity as listener; each notifyViewChanged call rebinds this activity's
     * views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current during init_ routes the listener registration into it; the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the parent's onCreate runs with null view fields; this call
        // triggers onViewChanged.
        setContentView(R.layout.personal_activity_modify_pwd_reset);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read here, before super.onCreate, so mobileNo, vCode and redirectFlag are
        // already set when the parent's onCreate and submit run.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Rebinding follows every setContentView overload, so replacing the layout reassigns all
        // view fields.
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

    public static ModifyPwdResetActivity_.IntentBuilder_ intent(Context context) {
        return new ModifyPwdResetActivity_.IntentBuilder_(context);
    }

    public static ModifyPwdResetActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ModifyPwdResetActivity_.IntentBuilder_(fragment);
    }

    public static ModifyPwdResetActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ModifyPwdResetActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = (com.google.android.material.appbar.AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (androidx.appcompat.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (android.widget.TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        // Only new1 and new2 are bound here; this layout has no old-password field.
        new1 = (EditText) hasViews.internalFindViewById(R.id.new1);
        new2 = (EditText) hasViews.internalFindViewById(R.id.new2);
        setupToolbar();
    }

    /**
     * Extra keys that callers may use directly. ModifySendCodeActivity passes MOBILE_NO_EXTRA and
     * V_CODE_EXTRA through extra(...) rather than through the typed setters.
     */
    public static final String MOBILE_NO_EXTRA = "mobileNo";

    public static final String V_CODE_EXTRA = "vCode";

    public static final String REDIRECT_FLAG_EXTRA = "redirectFlag";

    /**
     * Builds an intent aimed at ModifyPwdResetActivity_; the typed setters below add extras under
     * the keys above and return the builder for chaining.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ModifyPwdResetActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ModifyPwdResetActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ModifyPwdResetActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // A fragment that is not attached returns null from getActivity(), and that null
            // becomes the builder's context.
            super(fragment.getActivity(), ModifyPwdResetActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(
                int requestCode) {
            // Order of preference: support fragment, framework fragment, Activity context, then
            // plain context. The last path ignores requestCode and returns no result, and the
            // support fragment path drops lastOptions.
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

        public ModifyPwdResetActivity_.IntentBuilder_ mobileNo(String mobileNo) {
            return super.extra(MOBILE_NO_EXTRA, mobileNo);
        }

        public ModifyPwdResetActivity_.IntentBuilder_ vCode(String vCode) {
            return super.extra(V_CODE_EXTRA, vCode);
        }

        /**
         * Pass 1 so that success and back both restart MainActivity; callers that skip this setter
         * get 0.
         */
        public ModifyPwdResetActivity_.IntentBuilder_ redirectFlag(int redirectFlag) {
            return super.extra(REDIRECT_FLAG_EXTRA, redirectFlag);
        }

    }

    private void injectExtras_() {
        // Only keys present in the extras are copied; absent keys keep the field's current value,
        // for example redirectFlag stays 0 on a fresh launch.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MOBILE_NO_EXTRA)) {
                mobileNo = extras_.getString(MOBILE_NO_EXTRA);
            }
            if (extras_.containsKey(V_CODE_EXTRA)) {
                vCode = extras_.getString(V_CODE_EXTRA);
            }
            if (extras_.containsKey(REDIRECT_FLAG_EXTRA)) {
                redirectFlag = extras_.getInt(REDIRECT_FLAG_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the new intent; keys missing from it leave the earlier values in
        // place.
        super.setIntent(newIntent);
        injectExtras_();
    }

}
