/*
 * Subclass that binds FollowingPostListFragment to its layout. onCreateView inflates
 * social_fragment_post_list unless the superclass already returned a view, and keeps it so
 * internalFindViewById can search it. onCreate swaps in this instance's OnViewChangedNotifier
 * while init_ registers the fragment, then restores the previous one. After onViewCreated,
 * onViewChanged looks up the pull-to-refresh frame, the stateful container and the RecyclerView by
 * id, connects a click on an optional empty_layout view to emptyLayout(), and then runs
 * onAfterViews. onDestroyView clears the kept view and the three fields, and the nested builder
 * creates this subclass with the builder's arguments.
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

public final class FollowingPostListFragment_
    extends FollowingPostListFragment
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
            contentView_ = inflater.inflate(R.layout.social_fragment_post_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After this the view fields are null, which the parent class's null checks in
        // setUserVisibleHint and start() rely on.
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

    public static FollowingPostListFragment_.FragmentBuilder_ builder() {
        return new FollowingPostListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ptrFrameLayout = (PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout);
        statefulLayout = (StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        // The empty_layout view is optional; the click handler is attached only when the layout
        // contains it.
        View view_empty_layout = hasViews.internalFindViewById(R.id.empty_layout);
        if (view_empty_layout!= null) {
            view_empty_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emptyLayout();
                }
            });
        }
        // Runs last, because onAfterViews dereferences the three fields assigned just above.
        onAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FollowingPostListFragment_.FragmentBuilder_, FollowingPostListFragment>
    {


        @Override
        public FollowingPostListFragment build() {
            // Returns the subclass so the view binding above is in place; the builder's collected
            // arguments become the fragment's arguments.
            FollowingPostListFragment_ fragment_ = new FollowingPostListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
