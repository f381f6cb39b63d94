/*
 * Subclass that ties the tools activity to its layout and offers intent builders for starting it.
 * onCreate makes its own notifier current just long enough to register itself, then restores the
 * previous one. Every setContentView then fires that notifier. onViewChanged binds the toolbar
 * views and the grid, then calls setupToolbar and doAfterViews. Setting the layout at the end of
 * onCreate is what triggers the first binding.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingToolsActivity_ extends TrainingToolsActivity implements HasViews, OnViewChangedListener {

    /**
     * init_ registers this activity here, and the notifier fires after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whichever notifier is current. Swapping it in
        // here makes init_ register on this activity's notifier, and the old notifier is put back
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Inflating the layout fires the notifier, so views are bound and doAfterViews has run
        // before onCreate returns.
        setContentView(R.layout.training_activity_training_tools);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A plain lookup in the activity's window, which onViewChanged uses to assign each field.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each form of setContentView re-binds the views afterwards, so doAfterViews runs again on
        // every later layout change too.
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

    public static TrainingToolsActivity_.IntentBuilder_ intent(Context context) {
        return new TrainingToolsActivity_.IntentBuilder_(context);
    }

    public static TrainingToolsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TrainingToolsActivity_.IntentBuilder_(fragment);
    }

    public static TrainingToolsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new TrainingToolsActivity_.IntentBuilder_(fragment);
    }

    /**
     * All fields are assigned and the toolbar is set up before doAfterViews, so the grid setup
     * sees recyclerView already filled in.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        setupToolbar();
        doAfterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<TrainingToolsActivity_.IntentBuilder_> {

        /**
         * At most one of the two fragment fields is set, by whichever constructor was used. Both
         * stay null when the builder starts from a plain context.
         */
        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TrainingToolsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, and the fragment itself is kept
            // so a result can be delivered back to it.
            super(fragment.getActivity(), TrainingToolsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TrainingToolsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * This launches from the most specific origin available: a support fragment first, then a
         * platform fragment, then an Activity. A context that is not an Activity can only start
         * the screen plainly, so no result comes back in that case.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            // The returned object lets the caller chain a follow-up step on the same context.
            return new PostActivityStarter(context);
        }

    }

}
