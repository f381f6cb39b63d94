/*
 * Extends MarkFragment with view binding and UI-thread dispatch. onCreate registers the fragment
 * on its own OnViewChangedNotifier around the parent's onCreate, and onCreateView keeps the
 * parent's view or inflates photo_fragment_mark. onViewCreated binds recyclerView and progressBar.
 * initAdapter is posted to the UI thread, and FragmentBuilder_ only creates the fragment with an
 * argument Bundle.
 */
package com.quadavan.hiyd.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MarkFragment_
    extends MarkFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.photo_fragment_mark, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with the view; an initAdapter task that runs later returns at the recyclerView
        // null check.
        recyclerView = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // No arguments or saved state are read, so registration is the only setup.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        // Nothing starts here; the list waits for onLazyLoad to call initAdapter.
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
    }

    @Override
    void initAdapter() {
        // Posting lets onLazyLoad call this from any thread while the adapter and progressBar
        // change on the UI thread; the parent's null guard still applies when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MarkFragment_.super.initAdapter();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MarkFragment> {

        @Override
        public MarkFragment build() {
            MarkFragment_ fragment_ = new MarkFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
