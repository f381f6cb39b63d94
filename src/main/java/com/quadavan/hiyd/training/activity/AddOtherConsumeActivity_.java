/*
 * Wires views into AddOtherConsumeActivity and offers a builder for launching it. onCreate
 * installs this activity's notifier while the superclass runs, then setContentView inflates the
 * layout and fires notifyViewChanged, which calls onViewChanged. onViewChanged looks up each view
 * into the inherited fields, then runs setupToolbar and bindData. IntentBuilder_ creates the
 * launch intent from a Context, a platform Fragment or a support Fragment and starts it for a
 * result from whichever it was given.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.view.BubbleView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddOtherConsumeActivity_ extends AddOtherConsumeActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is undone right after super.onCreate, so only listeners registered during init_
        // attach to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored; the overridden setContentView still
        // notifies this activity's own notifier.
        setContentView(R.layout.training_activity_add_other_consume);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view with that id, or a
        // ClassCastException surfaces at the call site.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the layout is set is what lets onViewChanged find the views; each
        // setContentView overload does the same.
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

    public static AddOtherConsumeActivity_.IntentBuilder_ intent(Context context) {
        return new AddOtherConsumeActivity_.IntentBuilder_(context);
    }

    public static AddOtherConsumeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddOtherConsumeActivity_.IntentBuilder_(fragment);
    }

    public static AddOtherConsumeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AddOtherConsumeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        bubbleView = (BubbleView) hasViews.internalFindViewById(R.id.bubbleView);
        kaTv = (EditText) hasViews.internalFindViewById(R.id.kaTv);
        sportTv = (EditText) hasViews.internalFindViewById(R.id.sportTv);
        // setupToolbar and bindData run after every field is assigned, and run again if
        // setContentView is called again.
        setupToolbar();
        bindData();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<AddOtherConsumeActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddOtherConsumeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since its activity becomes the context of the intent.
            super(fragment.getActivity(), AddOtherConsumeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AddOtherConsumeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // The support-fragment path passes no launch options, so lastOptions is not used
                // here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context),intent,requestCode,lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
