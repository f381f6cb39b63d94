/*
 * Binds ListFragment's views through AndroidAnnotations and then starts its setup. onCreate
 * registers this fragment with its own notifier. onCreateView inflates bb_fragment_list when the
 * superclass returns no view. onViewCreated fires the notifier, so onViewChanged looks up the four
 * views by id and calls onAfterViews. onDestroyView clears the content view and each bound view
 * field, and builder() creates instances with arguments attached.
 */
package com.quadavan.hiyd.bb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListFragment_
        extends ListFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registration lands on this instance's
        // notifier; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so views looked up at those
        // times are null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bb_fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        ptrFrameLayout = null;
        statefulLayout = null;
        recyclerView = null;
        filterLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListFragment_.FragmentBuilder_ builder() {
        return new ListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are assigned before onAfterViews runs, because it reads filterLayout and
        // recyclerView.
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        filterLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.filter_layout));
        onAfterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ListFragment_.FragmentBuilder_ , ListFragment>
    {


        @Override
        public ListFragment build() {
            // Builds this subclass, so the view binding and onAfterViews call above take effect.
            ListFragment_ fragment_ = new ListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
