/*
 * Subclass of SettingActivity that builds the settings screen at startup. It creates the user
 * preferences, registers itself for view-change callbacks and inflates the layout. It then looks
 * up the views and attaches click handlers that call the matching SettingActivity methods, and
 * finally runs setupToolbar and onAfterViews. Every setContentView variant fires the notifier, so
 * replacing the content view repeats the lookups, the click wiring and the after-views step.
 * IntentBuilder_ starts the screen from a context, a framework fragment or a support fragment, so
 * a result returns to whichever one started it.
 */
package com.quadavan.hiyd.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class SettingActivity_ extends SettingActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; onViewChanged reaches this activity only through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one while init_ and super.onCreate run,
        // so listeners registered during that span attach here. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so userPrefs is set before the base class's creation code
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the previous notifier is restored. setContentView notifies
        // onViewChangedNotifier_ directly, so onViewChanged still runs for this activity.
        setContentView(R.layout.settings_activity_setting);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type only fails at the caller's cast in
        // onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // userPrefs is a field of SettingActivity, filled here before any view is bound.
        userPrefs = new UserPrefs_(this);
        // Registers with whichever notifier is current, which onCreate has made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change repeats the view lookups and click wiring on the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // Same notification as the other overloads, so every way of setting content binds views
        // alike.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen. Which one is used decides where an activity result is
     * delivered.
     */
    public static SettingActivity_.IntentBuilder_ intent(Context context) {
        return new SettingActivity_.IntentBuilder_(context);
    }

    public static SettingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SettingActivity_.IntentBuilder_(fragment);
    }

    public static SettingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SettingActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills fields declared in SettingActivity; an id missing from the layout leaves its field
        // null.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        personalInfoVal = ((TextView) hasViews.internalFindViewById(R.id.personalInfoVal));
        accountManagerVal = ((TextView) hasViews.internalFindViewById(R.id.accountManagerVal));
        coachGender = ((TextView) hasViews.internalFindViewById(R.id.coachGender));
        cacheSize = ((TextView) hasViews.internalFindViewById(R.id.cacheSize));
        validState = ((TextView) hasViews.internalFindViewById(R.id.validState));
        socialQq = ((ImageView) hasViews.internalFindViewById(R.id.socialQq));
        socialWeico = ((ImageView) hasViews.internalFindViewById(R.id.socialWeico));
        socialWeixin = ((ImageView) hasViews.internalFindViewById(R.id.socialWeixin));
        View view_personalInfoTv = hasViews.internalFindViewById(R.id.personalInfoTv);
        View view_accountManagerTv = hasViews.internalFindViewById(R.id.accountManagerTv);
        View view_accountBindTv = hasViews.internalFindViewById(R.id.accountBindTv);
        View view_coach = hasViews.internalFindViewById(R.id.coach);
        View view_trainingAlarm = hasViews.internalFindViewById(R.id.trainingAlarm);
        View view_stepSettingTv = hasViews.internalFindViewById(R.id.stepSettingTv);
        View view_cacheManagerTv = hasViews.internalFindViewById(R.id.cacheManagerTv);
        View view_checkUpdateTv = hasViews.internalFindViewById(R.id.checkUpdateTv);
        View view_privacypolicy = hasViews.internalFindViewById(R.id.privacypolicy);
        View view_serviceagreement = hasViews.internalFindViewById(R.id.serviceagreement);
        // Click targets are optional: a layout without this view simply gets no handler.
        if (view_personalInfoTv!= null) {
            view_personalInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the matching SettingActivity method; each of the rows below is wired
                    // the same way to its own method.
                    SettingActivity_.this.personalInfoTv();
                }
            });
        }
        if (view_accountManagerTv!= null) {
            view_accountManagerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.accountManagerTv();
                }
            });
        }
        if (view_accountBindTv!= null) {
            view_accountBindTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.accountBindTv();
                }
            });
        }
        if (view_coach!= null) {
            view_coach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.coach();
                }
            });
        }
        if (view_trainingAlarm!= null) {
            view_trainingAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.trainingAlarm();
                }
            });
        }
        if (view_stepSettingTv!= null) {
            view_stepSettingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.stepSettingTv();
                }
            });
        }
        if (view_cacheManagerTv!= null) {
            view_cacheManagerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.cacheManagerTv();
                }
            });
        }
        if (view_checkUpdateTv!= null) {
            view_checkUpdateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.checkUpdateTv();
                }
            });
        }
        if (view_privacypolicy!= null) {
            view_privacypolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.privacypolicy();
                }
            });
        }
        if (view_serviceagreement!= null) {
            view_serviceagreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.serviceagreement();
                }
            });
        }
        // Runs only after every field is bound and every click is wired, so setupToolbar and then
        // onAfterViews see a complete screen.
        setupToolbar();
        onAfterViews();
    }

    /**
     * Builds the intent for this screen and starts it through whatever it was created from.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SettingActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context; a fragment not attached to an activity
            // gives a null context.
            super(fragment.getActivity(), SettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then framework fragment, then activity, then
            // plain context. A fragment start delivers onActivityResult to that fragment.
            if (fragmentSupport_!= null) {
                // This call passes no options bundle, unlike the other paths.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so
                        // requestCode goes unused on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the caller's context for any step that follows the start.
            return new PostActivityStarter(context);
        }
    }
}
