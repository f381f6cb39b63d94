/*
 * Extends PlanCustomBuildActivity with the wiring it relies on. onCreate makes its own notifier
 * current, creates userPrefs, reads isLoop from the intent, lets the parent create itself, and
 * then inflates the layout. Inflating fires onViewChanged, which looks up the rows, value texts
 * and pager and then calls setupToolbar and onAfterViews. IntentBuilder_ starts this screen from a
 * context or a fragment and carries the isLoop extra. No state is saved across recreation; isLoop
 * is simply read from the intent again.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanCustomBuildActivity_
    extends PlanCustomBuildActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key that is shared by the builder's isLoop setter and injectExtras_.
     */
    public final static String IS_LOOP_EXTRA = "isLoop";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static PlanCustomBuildActivity_.IntentBuilder_ intent(Context context) {
        return new PlanCustomBuildActivity_.IntentBuilder_(context);
    }

    public static PlanCustomBuildActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PlanCustomBuildActivity_.IntentBuilder_(fragment);
    }

    public static PlanCustomBuildActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PlanCustomBuildActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in init_ targets it; the
        // earlier notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // userPrefs and isLoop must be set before onAfterViews reads them, so init_ runs first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating fires onViewChanged and therefore onAfterViews. When isLoop is true, that
        // starts the second step and finishes this screen right away.
        setContentView(R.layout.training_activity_plan_custom_build);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // A fresh preferences accessor is created each time the activity is created.
        userPrefs = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every variant notifies, so a later content change runs onAfterViews again, which resets
        // the pager adapter and the row listeners.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        // When isLoop is false, onAfterViews uses these fields without null checks, so the layout
        // must contain these ids.
        age = hasViews.internalFindViewById(R.id.age);
        height = hasViews.internalFindViewById(R.id.height);
        weight = hasViews.internalFindViewById(R.id.weight);
        ageTv = hasViews.internalFindViewById(R.id.ageTv);
        heightTv = hasViews.internalFindViewById(R.id.heightTv);
        weightTv = hasViews.internalFindViewById(R.id.weightTv);
        view_pager = hasViews.internalFindViewById(R.id.view_pager);
        view_pager_layout = hasViews.internalFindViewById(R.id.view_pager_layout);
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // If the key is absent, isLoop keeps its current value, which is false on a first
            // launch.
            if (extras_.containsKey("isLoop")) {
                isLoop = extras_.getBoolean("isLoop");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent updates isLoop, but onAfterViews does not run again by itself.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlanCustomBuildActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PlanCustomBuildActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlanCustomBuildActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), PlanCustomBuildActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Adds the isLoop extra under the key that injectExtras_ reads and returns this builder
         * for chaining.
         */
        public PlanCustomBuildActivity_.IntentBuilder_ isLoop(boolean isLoop) {
            return ((PlanCustomBuildActivity_.IntentBuilder_) super.extra("isLoop", isLoop));
        }

    }

}
