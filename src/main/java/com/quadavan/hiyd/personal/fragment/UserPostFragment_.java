/*
 * Extends UserPostFragment to fill its plain fields. During onCreate it reads userId from the
 * arguments and then from saved state. onCreateView inflates a recycler layout if the parent
 * returns no view. When the view exists, it looks up statefulLayout and recyclerView and runs
 * onAfterViews. The nested FragmentBuilder_ puts userId into the arguments under the key read back
 * here.
 */
package com.quadavan.hiyd.personal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserPostFragment_ extends UserPostFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * One key serves the arguments bundle, the saved state and the builder.
     */
    public final static String USER_ID_ARG = "userId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserPostFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener, then puts
        // back the one that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no content view exists, before onCreateView or after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the parent's onCreateView returned nothing.
            contentView_ = inflater.inflate(R.layout.common_recycler_view_at_top, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only these two view fields are cleared here; tabView, tabLayout and the helper fields of
        // the parent keep their values.
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Saved state is read after the arguments, so a restored userId replaces the argument
        // value.
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged once the view exists, which fills the view fields and starts the
        // first load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserPostFragment_.FragmentBuilder_ builder() {
        return new UserPostFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // onAfterViews needs both views, since it sets the empty view and selects the tab that
        // loads the posts.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getLong(USER_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving userId lets restoreSavedInstanceState_ rebuild it when the fragment is recreated.
        outState.putLong(USER_ID_ARG, userId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        userId = savedInstanceState.getLong(USER_ID_ARG);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserPostFragment_.FragmentBuilder_, UserPostFragment>
    {


        @Override
        public UserPostFragment build() {
            UserPostFragment_ fragment_ = new UserPostFragment_();
            // The builder's bundle becomes the fragment's arguments, which
            // injectFragmentArguments_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public UserPostFragment_.FragmentBuilder_ userId(long userId) {
            // Stored as a long under USER_ID_ARG, which is where injectFragmentArguments_ looks
            // for it.
            args.putLong(USER_ID_ARG, userId);
            return this;
        }
    }
}
