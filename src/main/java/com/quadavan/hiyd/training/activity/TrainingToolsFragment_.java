/*
 * Subclass that ties the tools fragment to its layout and builds instances with arguments.
 * onCreate registers it on its own notifier while that notifier is current. onCreateView keeps the
 * root view, onViewCreated fires the notifier, and onViewChanged binds recyclerView and runs
 * doAfterViews. onDestroyView drops both references, so a recreated view is bound afresh and gets
 * a new presenter.
 */
package com.quadavan.hiyd.training.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingToolsFragment_ extends TrainingToolsFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, that is, before onCreateView or after onDestroyView.
        return (contentView_== null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is kept if one was made. Otherwise the layout is inflated
        // without attaching, because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_training_tools, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these stops the fragment from holding the destroyed view tree until the next
        // onCreateView.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires only once the view exists, so onViewChanged can find recyclerView
        // inside contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TrainingToolsFragment_.FragmentBuilder_ builder() {
        return new TrainingToolsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        doAfterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<TrainingToolsFragment_.FragmentBuilder_, TrainingToolsFragment> {

        @Override
        public TrainingToolsFragment build() {
            // Building the subclass rather than the base fragment is what makes the view binding
            // above apply. The builder's arguments are attached before the fragment is returned.
            TrainingToolsFragment_ fragment_ = new TrainingToolsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
