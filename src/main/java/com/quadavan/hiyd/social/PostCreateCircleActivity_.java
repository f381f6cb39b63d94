/*
 * Inflates social_activity_create_circle, binds the parent's view fields by id, then runs
 * setupToolbar and onAfterViews. onCreate makes this activity's own OnViewChangedNotifier current
 * while it registers and runs the parent's onCreate. It then restores the previous notifier and
 * sets the content view, whose notification triggers the binding. No fields are saved, so after
 * recreation the circle list loads again from the server. IntentBuilder_ starts this class for a
 * result from a context or either kind of fragment.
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

public final class PostCreateCircleActivity_
    extends PostCreateCircleActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's registration in init_ and is fired by each setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ adds to whichever notifier is current, so this one is
        // swapped in first and the old one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Placed after the notifier swap; it fires onViewChanged, which binds views and runs
        // onAfterViews and its first load.
        setContentView(R.layout.social_activity_create_circle);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration only; this screen restores no saved fields.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent inflates, so a later content change rebinds
        // fields and reruns onAfterViews, which starts another load.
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

    public static PostCreateCircleActivity_ .IntentBuilder_ intent(Context context) {
        return new PostCreateCircleActivity_ .IntentBuilder_(context);
    }

    public static PostCreateCircleActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new PostCreateCircleActivity_ .IntentBuilder_(fragment);
    }

    public static PostCreateCircleActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PostCreateCircleActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up before setupToolbar and onAfterViews run, since onAfterViews uses
        // the list views without lookups.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        setupToolbar();
        onAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PostCreateCircleActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        /**
         * Only the field matching the constructor used is set; startForResult prefers the support
         * fragment, then the platform one.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PostCreateCircleActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the launching context.
            super(fragment.getActivity(), PostCreateCircleActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PostCreateCircleActivity_ .class);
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
                    // starts plainly, so no result returns and requestCode goes unused.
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
