/*
 * Subclass of PostCreateTagActivity that binds its views and offers builders for launching it. In
 * onCreate, this object is registered with a view-change notifier. Setting the layout afterwards
 * fires onViewChanged, which looks up each view by id, sets up the toolbar and then calls
 * onAfterViews, so the parent's setup always runs against bound views. The nested IntentBuilder_
 * starts the screen for a result from a support fragment, a platform fragment or a context.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class PostCreateTagActivity_
    extends PostCreateTagActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; each setContentView overload fires it, so views are rebound whenever
     * content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so registration
        // lands on this instance's notifier; the previous one is restored before the layout is
        // set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last is what triggers onViewChanged and, through it, onAfterViews.
        setContentView(R.layout.social_activity_create_tag);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static PostCreateTagActivity_.IntentBuilder_ intent(Context context) {
        return new PostCreateTagActivity_.IntentBuilder_(context);
    }

    public static PostCreateTagActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PostCreateTagActivity_.IntentBuilder_(fragment);
    }

    public static PostCreateTagActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PostCreateTagActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups come before setupToolbar and onAfterViews because both use these fields; an id
        // missing from the layout leaves its field null.
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        statefulLayout = hasViews.internalFindViewById(R.id.statefulLayout);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        gold = hasViews.internalFindViewById(R.id.gold);
        setupToolbar();
        onAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PostCreateTagActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        /**
         * Context-based launch; startForResult below only gets a result back if this context is an
         * Activity.
         */
        public IntentBuilder_(Context context) {
            super(context, PostCreateTagActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PostCreateTagActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PostCreateTagActivity_.class);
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
