/*
 * Subclass of AddToFollowingActivity that binds its views and is started through the
 * AndroidAnnotations runtime classes. onCreate swaps in its own OnViewChangedNotifier while init_
 * registers this activity as a listener, then inflates the layout. Every setContentView overload
 * notifies that notifier, and onViewChanged assigns the toolbar and list fields before calling
 * setupToolbar and then bindData. The static intent methods return an IntentBuilder_ that launches
 * this class from a Context, a platform Fragment or a support Fragment.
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

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddToFollowingActivity_
    extends AddToFollowingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Swapping notifiers around init_ makes registerOnViewChangedListener attach this activity to
     * onViewChangedNotifier_. Restoring the previous notifier afterwards leaves any outer one as
     * it was. The layout is set last, which triggers onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.social_activity_add_to_following);
    }

    @SuppressWarnings("unchecked")
    public<T extends View>T internalFindViewById(int id) {
        return ((T) super.findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload forwards first and then notifies, so onViewChanged runs again after any
     * content change, not only the layout set in onCreate.
     */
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

    public static AddToFollowingActivity_.IntentBuilder_ intent(Context context) {
        return new AddToFollowingActivity_.IntentBuilder_(context);
    }

    public static AddToFollowingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddToFollowingActivity_.IntentBuilder_(fragment);
    }

    public static AddToFollowingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AddToFollowingActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Fields must be assigned before setupToolbar and bindData, because bindData reads toolbar and
     * both lists.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        searchRecyclerView = hasViews.internalFindViewById(R.id.searchRecyclerView);
        setupToolbar();
        bindData();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddToFollowingActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, AddToFollowingActivity_.class);
        }

        /**
         * The fragment's getActivity() supplies the Context, so the fragment must already be
         * attached.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddToFollowingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AddToFollowingActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the support fragment, then the platform fragment, then an Activity context, so
         * the result returns to whoever asked. Any other Context falls back to startActivity,
         * which delivers no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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
