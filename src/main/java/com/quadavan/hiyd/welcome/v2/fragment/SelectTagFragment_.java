/*
 * Binds the select-tag fragment's views and click handler onto the SelectTagFragment base once its
 * view exists. onCreate registers this object with its own notifier, and onCreateView keeps the
 * base class's view or inflates the layout. onViewCreated then fires that notifier, which calls
 * onViewChanged to look up the views, wire the more button and run onAfterViews. onDestroyView
 * drops every view reference, and instances come from builder(), which attaches the argument
 * bundle.
 */
package com.quadavan.hiyd.welcome.v2.fragment;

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

public final class SelectTagFragment_
    extends SelectTagFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is swapped in
        // first and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups made at those times
        // yield null fields.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may supply its own view; only when it returns null is the layout
        // inflated, unattached because the fragment manager adds it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.welcome_fragment_select_tag, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        statefulLayout = null;
        recyclerView = null;
        more = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectTagFragment_.FragmentBuilder_ builder() {
        return new SelectTagFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        more = hasViews.internalFindViewById(R.id.more);
        // A layout without the more id leaves the field null, and no listener is set.
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectTagFragment_.this.more(view);
                }

            });
        }
        // Runs after all three view fields are assigned, so onAfterViews can use them.
        onAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectTagFragment_.FragmentBuilder_, SelectTagFragment>
    {


        @Override
        public SelectTagFragment build() {
            SelectTagFragment_ fragment_ = new SelectTagFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
