/*
 * Subclass of DietSuggestActivity that creates userPrefs, injects the userInfo, response, factor
 * and target extras, restores saved state, then binds views and click handlers and calls
 * setupToolbar and onAfterViews once the layout is set. As in DietActivity_, onCreate swaps in its
 * own OnViewChangedNotifier while init_ and super.onCreate run, and each setContentView overload
 * fires the view-change callback. Saved state holds the same four values plus kcal. IntentBuilder_
 * builds an intent to this class carrying the four extras and starts it from a context, a platform
 * fragment or a support fragment.
 */
package com.quadavan.hiyd.diet.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.hiyd.diet.model.UserInfo;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DietSuggestActivity_
    extends DietSuggestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys serve both the intent extras and the saved-state bundle, and match the names read
     * in DietSuggestActivity.onNewIntent.
     */
    public final static String USER_INFO_EXTRA = "userInfo";
    public final static String RESPONSE_EXTRA = "response";
    public final static String FACTOR_EXTRA = "factor";
    public final static String TARGET_EXTRA = "target";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previous notifier so it can be put back after super.onCreate; listener
        // registration in init_ lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the overridden setContentView, which binds views and
        // calls onAfterViews.
        setContentView(R.layout.diet_activity_suggest);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before any view binding because onAfterViews and the share menu read the
        // preferences.
        userPrefs = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Runs after injectExtras_, so a saved bundle overrides the intent values.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is set so its views can be looked up.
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

    public static DietSuggestActivity_.IntentBuilder_ intent(Context context) {
        return new DietSuggestActivity_.IntentBuilder_(context);
    }

    public static DietSuggestActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DietSuggestActivity_.IntentBuilder_(fragment);
    }

    public static DietSuggestActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new DietSuggestActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        // Each id absent from the layout leaves its field null.
        avatarImageView = ((ImageView) hasViews.internalFindViewById(R.id.avatarImageView));
        nickTextView = ((TextView) hasViews.internalFindViewById(R.id.nickTextView));
        detailLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detailLayout));
        contentTextView = ((TextView) hasViews.internalFindViewById(R.id.contentTextView));
        suggestTextView = ((TextView) hasViews.internalFindViewById(R.id.suggestTextView));
        // Click targets are looked up as plain views; a listener is attached only when the view
        // exists.
        View view_toEditTextView = hasViews.internalFindViewById(R.id.toEditTextView);
        View view_submitButton = hasViews.internalFindViewById(R.id.submitButton);
        if (view_toEditTextView!= null) {
            view_toEditTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DietSuggestActivity_.this.toEditTextView();
                }

            });
        }
        if (view_submitButton!= null) {
            view_submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DietSuggestActivity_.this.submitButton();
                }

            });
        }
        // Toolbar setup comes before onAfterViews, which reads userPrefs and the bound views.
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked on its own; absent keys keep the current field values.
            if (extras_.containsKey(USER_INFO_EXTRA)) {
                userInfo = ((UserInfo) extras_.getSerializable(USER_INFO_EXTRA));
            }
            if (extras_.containsKey(RESPONSE_EXTRA)) {
                response = ((GetFoodsResponse) extras_.getSerializable(RESPONSE_EXTRA));
            }
            if (extras_.containsKey(FACTOR_EXTRA)) {
                factor = extras_.getFloat(FACTOR_EXTRA);
            }
            if (extras_.containsKey(TARGET_EXTRA)) {
                target = extras_.getInt(TARGET_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys must match restoreSavedInstanceState_; kcal has its own key because it is not an
        // extra.
        savedInstanceState.putSerializable(USER_INFO_EXTRA, userInfo);
        savedInstanceState.putSerializable(RESPONSE_EXTRA, response);
        savedInstanceState.putFloat(FACTOR_EXTRA, factor);
        savedInstanceState.putInt(TARGET_EXTRA, target);
        savedInstanceState.putString("kcal", kcal);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Every field is overwritten; a missing entry gives null for objects, 0 for factor and
        // target.
        userInfo = ((UserInfo) savedInstanceState.getSerializable(USER_INFO_EXTRA));
        response = ((GetFoodsResponse) savedInstanceState.getSerializable(RESPONSE_EXTRA));
        factor = savedInstanceState.getFloat(FACTOR_EXTRA);
        target = savedInstanceState.getInt(TARGET_EXTRA);
        kcal = savedInstanceState.getString("kcal");
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DietSuggestActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, DietSuggestActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DietSuggestActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DietSuggestActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order: support fragment, platform fragment, Activity context; any other
            // context starts without a result and ignores requestCode.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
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

        /**
         * Each setter stores its value under the key injectExtras_ reads, and returns the builder
         * for chaining.
         */
        public DietSuggestActivity_.IntentBuilder_ userInfo(UserInfo userInfo) {
            return super.extra(USER_INFO_EXTRA, userInfo);
        }

        public DietSuggestActivity_.IntentBuilder_ response(GetFoodsResponse response) {
            return super.extra(RESPONSE_EXTRA, response);
        }

        public DietSuggestActivity_.IntentBuilder_ factor(float factor) {
            return super.extra(FACTOR_EXTRA, factor);
        }

        public DietSuggestActivity_.IntentBuilder_ target(int target) {
            return super.extra(TARGET_EXTRA, target);
        }

    }

}
