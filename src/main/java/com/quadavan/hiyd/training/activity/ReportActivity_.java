/*
 * Concrete subclass of ReportActivity that binds its view fields and provides intent builders.
 * onCreate sets the layout after super.onCreate. Each setContentView override notifies
 * onViewChanged, which looks up the views by id, calls setupToolbar and then onAfterViews. The
 * nested IntentBuilder_ starts this activity from a context, a platform fragment or a support
 * fragment.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportActivity_ extends ReportActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that fires onViewChanged after any setContentView variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current only around init_ and super.onCreate, so the
        // listener registered in init_ attaches to it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires the notifier, so views are bound and onAfterViews runs at
        // the end of onCreate.
        setContentView(R.layout.training_activity_report);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each variant notifies only after the parent call, so the views exist when they are
        // looked up.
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
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's target type must match the view declared in the layout.
        return (T) findViewById(id);
    }

    public static ReportActivity_.IntentBuilder_ intent(Context context) {
        return new ReportActivity_.IntentBuilder_(context);
    }

    public static ReportActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ReportActivity_.IntentBuilder_(fragment);
    }

    public static ReportActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ReportActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        // toolbar and customTitleName are inherited fields, filled here before setupToolbar is
        // called.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        collapsingToolbar = (CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsingToolbar);
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.view_pager);
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.top_tab_layout);

        setupToolbar();
        // onAfterViews reads viewPager and tabLayout, so it must come after the lookups above.
        onAfterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ReportActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ReportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), ReportActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in order: support fragment, then platform fragment, then
            // an Activity context. A context that is not an Activity falls back to a plain
            // startActivity, in which case no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

    }

}
