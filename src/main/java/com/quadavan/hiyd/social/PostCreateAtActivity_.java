/*
 * Inflates social_activity_create_at, binds the parent's view fields by id, then runs setupToolbar
 * and onAfterViews, and keeps searchKeyWord across recreation. onCreate makes this activity's own
 * OnViewChangedNotifier current while it registers and runs the parent's onCreate. It then
 * restores the previous notifier and only afterwards sets the content view, whose notification
 * calls onViewChanged. IntentBuilder_ starts this class for a result from a context, a platform
 * fragment or a support fragment.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostCreateAtActivity_
    extends PostCreateAtActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's registration in init_ and is fired by each setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call adds to whichever notifier is current, so swapping this one in
        // first makes init_ register on it; the old one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so searchKeyWord is restored before any view setup.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; this call triggers onViewChanged, so views bind and
        // onAfterViews runs here.
        setContentView(R.layout.social_activity_create_at);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent inflates, so a later content change rebinds
        // fields and repeats onAfterViews.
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

    public static PostCreateAtActivity_ .IntentBuilder_ intent(Context context) {
        return new PostCreateAtActivity_ .IntentBuilder_(context);
    }

    public static PostCreateAtActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new PostCreateAtActivity_ .IntentBuilder_(fragment);
    }

    public static PostCreateAtActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PostCreateAtActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields are assigned before setupToolbar and onAfterViews run, as onAfterViews uses
        // them without lookups.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        setupToolbar();
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that restoreSavedInstanceState_ reads.
        outState.putString("searchKeyWord", searchKeyWord);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle and searchKeyWord stays null, which the request
        // builder treats like an empty keyword.
        if (savedInstanceState == null) {
            return ;
        }
        searchKeyWord = savedInstanceState.getString("searchKeyWord");
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PostCreateAtActivity_ .IntentBuilder_>
    {

        /**
         * Only the field matching the constructor used is set; startForResult prefers the support
         * fragment, then the platform one.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PostCreateAtActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the launching context.
            super(fragment.getActivity(), PostCreateAtActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PostCreateAtActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // With no fragment, an Activity context starts for a result; any other context
                    // starts plainly, so no result comes back and requestCode is unused.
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
