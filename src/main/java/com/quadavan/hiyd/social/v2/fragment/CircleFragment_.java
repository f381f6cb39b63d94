/*
 * Subclass that completes CircleFragment's wiring: it reads the page argument, supplies a default
 * layout, finds the views and calls onAfterViews, and clears view references when the view is
 * destroyed. onCreate registers this object as a listener and injects arguments, then
 * onViewCreated fires the notifier, which runs onViewChanged and so onAfterViews. FragmentBuilder_
 * creates instances with their arguments set.
 */
package com.quadavan.hiyd.social.v2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CircleFragment_ extends CircleFragment
        implements HasViews, OnViewChangedListener {

    public static final String PAGE_ARG = "page";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's own notifier so the registration in init_ attaches to it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super class's view is used if it returns one; otherwise the shared refresh-recycler
        // layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.common_refresh_recycler_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling the view fields keeps destroyed views from being held, and it is why start()
        // checks recyclerView for null.
        ptrFrameLayout = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These lookups must come before onAfterViews, which uses all three views.
        ptrFrameLayout = hasViews.internalFindViewById(R.id.refresh_ptr_layout);
        statefulLayout = hasViews.internalFindViewById(R.id.statefulLayout);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // page keeps its default false when there are no arguments or the key is absent.
            if (args.containsKey(PAGE_ARG)) {
                page = args.getBoolean(PAGE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CircleFragment> {

        @Override
        public CircleFragment build() {
            CircleFragment_ fragment_ = new CircleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * page(true) makes the built fragment fetch as soon as its views are ready.
         */
        public FragmentBuilder_ page(boolean page) {
            args.putBoolean(PAGE_ARG, page);
            return this;
        }
    }
}
