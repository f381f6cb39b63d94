/*
 * Binds MyShapeActivity's views and state. onCreate makes this instance's notifier current while
 * init_ creates the prefs, registers this object as listener and restores bodyShape. It then puts
 * the previous notifier back and sets the layout. Each setContentView overload fires
 * onViewChanged, which looks up the views by id, fills the parent's fields and then calls
 * setupToolbar and onAfterViews. bodyShape is saved under the key "bodyShape", and static intent
 * methods return a builder that launches this class from a Context, a platform Fragment or a
 * support Fragment.
 */
package com.quadavan.hiyd.personal;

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
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyShapeActivity_
    extends MyShapeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; listener registrations made while it is current land here and nowhere
     * else.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so registerOnViewChangedListener adds this activity to
        // its own notifier; the old notifier is put back after super.onCreate so other objects are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This fires onViewChanged, so the views are bound and the first loadBodyShape starts
        // during onCreate.
        setContentView(R.layout.personal_activity_my_shape);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate and before view binding, so a restored bodyShape is already
        // set when onAfterViews first loads.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has installed the layout, so the id lookups can find the
        // views.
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

    public static MyShapeActivity_.IntentBuilder_ intent(Context context) {
        return new MyShapeActivity_.IntentBuilder_(context);
    }

    public static MyShapeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MyShapeActivity_.IntentBuilder_(fragment);
    }

    public static MyShapeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MyShapeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are filled before setupToolbar and onAfterViews, which rely on them being
        // bound.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.view_pager));
        setupToolbar();
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putSerializable("bodyShape", bodyShape);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation, when there is nothing to restore.
        if (savedInstanceState == null) {
            return ;
        }
        this.bodyShape = ((BodyShape) savedInstanceState.getSerializable("bodyShape"));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyShapeActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, MyShapeActivity_.class);
        }

        /**
         * The fragment's activity serves as the context, and the fragment is kept so a result goes
         * back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MyShapeActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MyShapeActivity_.class);
            fragmentSupport = fragment;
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
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
