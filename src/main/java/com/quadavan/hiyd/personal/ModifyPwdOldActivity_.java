/*
 * Sets up the screen that asks for the old password and two new ones: it binds the layout's views
 * into the inherited fields and provides static builders that launch this class. During onCreate,
 * this activity's own notifier is made the current one so init_ can register the activity as its
 * listener, and the previous notifier is restored afterwards. The layout is set only after
 * super.onCreate has returned. Each setContentView overload then notifies the listener, and
 * onViewChanged looks up every view and calls setupToolbar, so view fields are null until a
 * content view is set.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModifyPwdOldActivity_ extends ModifyPwdOldActivity
        implements HasViews, OnViewChangedListener{

    /**
     * Receives only this activity as listener, so every notifyViewChanged call rebinds this
     * activity's view fields and nothing else.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier before init_ is what routes the
        // registerOnViewChangedListener call into onViewChangedNotifier_; restoring the previous
        // one afterwards keeps later registrations out of it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so the parent's onCreate sees null view fields; this call
        // triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.personal_activity_modify_pwd_old);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface instead of the activity
        // type.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Notifying after the parent's setContentView means the views exist when they are looked
        // up; the same holds for every overload below.
        onViewChangedNotifier_ .notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_ .notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_ .notifyViewChanged(this);
    }

    /**
     * Entry points for callers; the Context, framework Fragment and support Fragment overloads
     * decide where startForResult delivers the result.
     */
    public static ModifyPwdOldActivity_.IntentBuilder_ intent(Context context) {
        return new ModifyPwdOldActivity_.IntentBuilder_(context);
    }

    public static ModifyPwdOldActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ModifyPwdOldActivity_.IntentBuilder_(fragment);
    }

    public static ModifyPwdOldActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ModifyPwdOldActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is missing from the current layout, and each cast
        // assumes the layout declares that view type.
        appBarLayout = (com.google.android.material.appbar.AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (androidx.appcompat.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (android.widget.TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        new1 = (EditText) hasViews.internalFindViewById(R.id.new1);
        new2 = (EditText) hasViews.internalFindViewById(R.id.new2);
        old = (EditText) hasViews.internalFindViewById(R.id.old);
        // Called only after toolbar, appBarLayout and customTitleName have been assigned.
        setupToolbar();
    }

    /**
     * Builds an intent aimed at ModifyPwdOldActivity_ and remembers the fragment it was created
     * from, if any, so results go back to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ModifyPwdOldActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ModifyPwdOldActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context comes from fragment.getActivity(), which is null for a fragment that is
            // not attached.
            super(fragment.getActivity(), ModifyPwdOldActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ModifyPwdOldActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(
                int requestCode) {
            // Picks a launcher in this order: support fragment, framework fragment, Activity
            // context, then plain context. The support fragment path does not pass lastOptions,
            // and the plain context path ignores requestCode, so no result comes back there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent,
                                requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
