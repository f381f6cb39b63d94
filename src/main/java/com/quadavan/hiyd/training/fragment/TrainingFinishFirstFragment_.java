/*
 * Lifecycle wiring for TrainingFinishFirstFragment, which has no views to bind and takes no
 * arguments. onCreate registers this instance as a view-change listener, onCreateView passes the
 * superclass's view through, and onViewCreated triggers the empty onViewChanged. The builder's
 * build creates this subclass and attaches the arguments it gathered.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingFinishFirstFragment_ extends TrainingFinishFirstFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to this instance's notifier because it is swapped in first;
        // the old notifier is restored once super.onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass's view is kept as is; if it is null, every internalFindViewById returns
        // null.
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static TrainingFinishFirstFragment_.FragmentBuilder_ builder() {
        return new TrainingFinishFirstFragment_.FragmentBuilder_();
    }

    /**
     * Nothing is bound here, so jyUids is untouched.
     */
    public void onViewChanged(HasViews hasViews) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TrainingFinishFirstFragment_.FragmentBuilder_, TrainingFinishFirstFragment>
    {

        @Override
        public TrainingFinishFirstFragment build() {
            TrainingFinishFirstFragment_ fragment_ = new TrainingFinishFirstFragment_();
            // The arguments are attached before the fragment is returned, ready for its onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
