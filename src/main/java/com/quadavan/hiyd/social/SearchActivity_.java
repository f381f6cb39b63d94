/*
 * A concrete subclass of SearchActivity that performs its field injection and view binding.
 * onCreate registers this object for view-change callbacks and fetches the input method service
 * before the base onCreate runs, then sets the layout. Every setContentView overload fires the
 * callback, so onViewChanged binds the view fields, wires the submit click, sets up the toolbar
 * and finally calls onAfterViews. IntentBuilder_ builds the launch intent from a Context or either
 * Fragment type and starts it through whichever was given.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_
    extends SearchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one while init_ and the base onCreate
        // run, so the registration in init_ lands on it. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate. Through the override below, this triggers
        // onViewChanged, so views are bound only once base setup is done.
        setContentView(R.layout.social_activity_search);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. The type the caller assigns to must match the view with that id,
        // or a ClassCastException follows at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before any view exists, so submit always has a manager for hiding the keyboard.
        this.inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the base call so the views already exist when onViewChanged looks them
        // up. A later content change binds all fields again and reruns onAfterViews.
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

    public static SearchActivity_.IntentBuilder_ intent(Context context) {
        return new SearchActivity_.IntentBuilder_(context);
    }

    public static SearchActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchActivity_.IntentBuilder_(fragment);
    }

    public static SearchActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SearchActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        this.search = ((EditText) hasViews.internalFindViewById(R.id.search));
        this.tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        this.viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.view_pager));
        // The submit view is optional. If the layout lacks it, only the keyboard's search action
        // reaches submit.
        View view_submit = hasViews.internalFindViewById(R.id.submit);
        if (view_submit!= null) {
            view_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchActivity_.this.submit();
                }
            }
            );
        }
        // Toolbar setup and then onAfterViews run only after every field is bound, because
        // onAfterViews uses search, tabLayout and viewPager.
        setupToolbar();
        onAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchActivity_.IntentBuilder_>
    {

        /**
         * The constructor chosen sets at most one of these two fields. startForResult tries the
         * support fragment first, then the platform fragment, then the context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), SearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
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
                    // Only an Activity can receive a result. Any other context gets a plain start
                    // and the request code is dropped.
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
