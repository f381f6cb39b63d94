/*
 * Concrete subclass of ModifyAccountActivity that fills its fields and is the class actually
 * started. onCreate swaps in its own OnViewChangedNotifier while init_ creates userPrefs,
 * registers this activity and reads the type and vCode extras. It then restores the previous
 * notifier and calls setContentView. Every setContentView overload notifies listeners, which leads
 * to onViewChanged: the views are looked up, the toolbar is set up, and onAfterViews runs with
 * type already known. IntentBuilder_ is how callers open this screen with those extras.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModifyAccountActivity_
    extends ModifyAccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys used by injectExtras_ and by IntentBuilder_. The string literals in those methods
     * must stay equal to these constants.
     */
    public static final String TYPE_EXTRA = "type";
    public static final String V_CODE_EXTRA = "vCode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_, so registerOnViewChangedListener attaches this
        // activity to onViewChangedNotifier_. It is put back after super.onCreate so later
        // registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is restored. Its notification still
        // reaches this activity because it registered earlier.
        setContentView(R.layout.personal_activity_modify_account);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs_(this);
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

    public static ModifyAccountActivity_.IntentBuilder_ intent(Context context) {
        return new ModifyAccountActivity_.IntentBuilder_(context);
    }

    public static ModifyAccountActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ModifyAccountActivity_.IntentBuilder_(fragment);
    }

    public static ModifyAccountActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ModifyAccountActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the matching field null. setupToolbar and onAfterViews run after all
        // lookups, so they see bound views.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        mobile = ((EditText) hasViews.internalFindViewById(R.id.mobile));
        code = ((EditText) hasViews.internalFindViewById(R.id.code));
        getCode = ((Button) hasViews.internalFindViewById(R.id.getCode));
        getCodeByMobile = ((View) hasViews.internalFindViewById(R.id.getCodeByMobile));
        setupToolbar();
        onAfterViews();
    }

    /**
     * A missing key keeps the field's current value, so a screen started without a type has type 0
     * and vCode null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("type")) {
                type = extras_.getInt("type");
            }
            if (extras_.containsKey("vCode")) {
                vCode = extras_.getString("vCode");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModifyAccountActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ModifyAccountActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ModifyAccountActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ModifyAccountActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in this order: support fragment (which passes no options), platform
         * fragment, then an Activity context. Any other Context just starts the activity, and
         * requestCode is not used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Stores the value under the same key as TYPE_EXTRA; callers pass one of the TYPE_
         * constants.
         */
        public ModifyAccountActivity_.IntentBuilder_ type(int type) {
            return super.extra("type", type);
        }

        /**
         * Stores the old phone's code under the V_CODE_EXTRA key, which submit reads for
         * TYPE_RE_MODIFY.
         */
        public ModifyAccountActivity_.IntentBuilder_ vCode(String vCode) {
            return super.extra("vCode", vCode);
        }

    }

}
