/*
 * Final subclass that fills in what AccountSocialActivity needs: it creates userPrefs, calls
 * onAfterInject, finds the views and attaches the click handlers. onCreate installs its own
 * OnViewChangedNotifier while init_ and super.onCreate run, so the registration in init_ attaches
 * this activity to that notifier alone. It then puts the previous notifier back. Each
 * setContentView overload notifies that notifier, which calls onViewChanged to fill the fields,
 * hook each row to bind and set up the toolbar. IntentBuilder_ builds the launch intent from a
 * context or either kind of fragment and picks who starts it for a result.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public final class AccountSocialActivity_
    extends AccountSocialActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, and that one is restored right
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored and goes through the overridden
        // setContentView. So onViewChanged runs with this layout's views before onResume first
        // calls checkAccount.
        setContentView(R.layout.personal_activity_account_social);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // userPrefs is created before onAfterInject and before super.onCreate, so it is ready for
        // the first checkAccount.
        userPrefs = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies only after the base call has installed the hierarchy, so the
        // lookups find the new views. A later setContentView call rebinds every field to the new
        // hierarchy.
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

    /**
     * A static helper to build the intent for current activity
     * @param context The context
     * @return The builder for building the intent
     */
    public static AccountSocialActivity_.IntentBuilder_ intent(Context context) {
        return new AccountSocialActivity_.IntentBuilder_(context);
    }

    /**
     * A static helper to build the intent for activity from a fragment context
     * @param fragment The fragment which is creating this intent
     * @return The builder for building the intent. This builder is carrying
     *         the fragment, so that the startActivityForResult can be used.
     */
    public static AccountSocialActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AccountSocialActivity_.IntentBuilder_(fragment);
    }

    public static AccountSocialActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AccountSocialActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null for an id the layout lacks. Only the three rows are null-checked
        // below before a listener is attached.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        socialWeixin = ((LinearLayout) hasViews.internalFindViewById(R.id.socialWeixin));
        socialQq = ((LinearLayout) hasViews.internalFindViewById(R.id.socialQq));
        socialWeico = ((LinearLayout) hasViews.internalFindViewById(R.id.socialWeico));
        weixinNick = ((TextView) hasViews.internalFindViewById(R.id.weixin_nick));
        qqNick = ((TextView) hasViews.internalFindViewById(R.id.qq_nick));
        weicoNick = ((TextView) hasViews.internalFindViewById(R.id.weico_nick));
        if (socialWeixin!= null) {
            // Each row passes the clicked view to bind, whose id and tag decide what happens.
            socialWeixin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AccountSocialActivity_.this.bind(view);
                }
            });
        }
        if (socialQq!= null) {
            socialQq.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AccountSocialActivity_.this.bind(view);
                }
            });
        }
        if (socialWeico!= null) {
            socialWeico.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AccountSocialActivity_.this.bind(view);
                }
            });
        }
        // Called last, so every field assigned above is set before the toolbar is configured.
        setupToolbar();
    }

    /**
     * Holds at most one fragment, depending on which constructor ran. The fragment variants take
     * their context from fragment.getActivity() at construction time.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AccountSocialActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AccountSocialActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AccountSocialActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AccountSocialActivity_.class);
            fragmentSupport_ = fragment;
        }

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
            // Returns a PostActivityStarter wrapping the context, for calls made after the start.
            return new PostActivityStarter(context);
        }

    }

}
