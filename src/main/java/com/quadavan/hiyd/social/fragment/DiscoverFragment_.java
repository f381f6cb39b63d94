/*
 * Subclass that binds DiscoverFragment to its layout. onCreateView inflates
 * common_refresh_recycler_view unless the superclass already returned a view, and keeps it so
 * internalFindViewById can search it. onCreate swaps in this instance's OnViewChangedNotifier
 * while init_ registers the fragment, then restores the previous one. After onViewCreated the
 * notifier calls onViewChanged, which looks up the pull-to-refresh frame, the stateful container
 * and the RecyclerView by id and then runs bindData. onDestroyView clears the kept view and the
 * three fields, and the nested builder creates this subclass with the builder's arguments.
 */
package com.quadavan.hiyd.social.fragment;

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

public final class DiscoverFragment_
    extends DiscoverFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside init_ goes to the current global notifier, so this instance's
        // notifier is swapped in first and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; the layout is inflated only when it returned null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.common_refresh_recycler_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulling the view fields makes the base class's null checks, such as in start(), skip
        // work while no view exists.
        super.onDestroyView();
        contentView_ = null;
        ptrFrameLayout = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, so the id lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DiscoverFragment_.FragmentBuilder_ builder() {
        return new DiscoverFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ptrFrameLayout = (PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout);
        statefulLayout = (StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        // bindData dereferences all three fields, so it needs the layout to contain each of these
        // ids.
        bindData();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DiscoverFragment_.FragmentBuilder_, DiscoverFragment>
    {


        @Override
        public DiscoverFragment build() {
            // Returns the subclass so the view binding above is in place; the builder's collected
            // arguments become the fragment's arguments.
            DiscoverFragment_ fragment_ = new DiscoverFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
