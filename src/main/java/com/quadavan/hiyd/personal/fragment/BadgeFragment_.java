/*
 * Subclass of BadgeFragment that supplies its lifecycle wiring. During onCreate it reads userId
 * from the arguments and then from saved state. It inflates a shared recycler layout and, after
 * the view is created, binds statefulLayout and recyclerView and calls onAfterViews. This
 * instance's notifier is swapped in only around init_, so the registration inside init_ lands on
 * it. The nested builder creates the fragment with a userId argument.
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

public final class BadgeFragment_ extends BadgeFragment implements HasViews, OnViewChangedListener {

    public static final String USER_ID_ARG = "userId";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so init_ registers this fragment with it, then
        // restores the previous notifier so other instances are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the common recycler layout when the parent class creates no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.common_recycler_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released here, which is why onRefresh checks recyclerView for null.
        contentView_ = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first and saved state second, so a saved userId overrides the
        // argument.
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and starts the first load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        statefulLayout = (StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getLong(USER_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment keeps its target user.
        outState.putLong("userId", userId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Bundle.getLong returns 0 when the key is absent.
        userId = savedInstanceState.getLong("userId");
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BadgeFragment> {

        @Override
        public BadgeFragment build() {
            BadgeFragment_ fragment_ = new BadgeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored under the same key that injectFragmentArguments_ reads.
         */
        public FragmentBuilder_ userId(long userId) {
            args.putLong(USER_ID_ARG, userId);
            return this;
        }
    }
}
