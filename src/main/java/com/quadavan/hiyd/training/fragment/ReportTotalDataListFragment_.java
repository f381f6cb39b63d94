/*
 * Connects ReportTotalDataListFragment to its layout and lifecycle. onCreate registers this
 * fragment for view-change notice and injects the type argument, and onCreateView falls back to
 * inflating the total-report layout. onViewCreated triggers onViewChanged, which looks up each
 * view field before calling onAfterViews. Loading is left to the parent's onLazyLoad, and no
 * instance state is saved. FragmentBuilder_ creates instances carrying the type argument, and
 * onDestroyView clears every field that onViewChanged sets.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportTotalDataListFragment_
    extends ReportTotalDataListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key written by the builder's type() and read by injectFragmentArguments_.
     */
    public final static String TYPE_ARG = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that init_ registers with it, then restores the
        // previous notifier; arguments are injected before super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null while no content view exists, that is, before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's own layout is inflated only if the parent supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_report_total_data_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the content view and every bound view stops them being held after the view is
        // destroyed; onViewChanged assigns them again for a new view.
        contentView_ = null;
        trainingTime = null;
        trainingKcal = null;
        trainingTimes = null;
        desc = null;
        recyclerViewColumn = null;
        recyclerView = null;
        statefulLayout = null;
        trainingDay = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies registered listeners once the view exists, which calls onViewChanged on this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportTotalDataListFragment_.FragmentBuilder_ builder() {
        return new ReportTotalDataListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        trainingTime = ((TextView) hasViews.internalFindViewById(R.id.training_time));
        trainingKcal = ((TextView) hasViews.internalFindViewById(R.id.training_kcal));
        trainingTimes = ((TextView) hasViews.internalFindViewById(R.id.training_times));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        recyclerViewColumn = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerViewColumn));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        trainingDay = ((TextView) hasViews.internalFindViewById(R.id.training_day));
        // Runs only after every view field is assigned. Unlike the today report, nothing starts a
        // load here.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing type argument leaves the field unchanged.
            if (args_.containsKey(TYPE_ARG)) {
                type = args_.getInt(TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReportTotalDataListFragment_.FragmentBuilder_, ReportTotalDataListFragment>
    {


        @Override
        public ReportTotalDataListFragment build() {
            // Creates the binding subclass so its lifecycle wiring runs, and returns it as the
            // base type.
            ReportTotalDataListFragment_ fragment_ = new ReportTotalDataListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ReportTotalDataListFragment_.FragmentBuilder_ type(int type) {
            // Stored under TYPE_ARG, which injectFragmentArguments_ reads back during onCreate.
            args.putInt(ReportTotalDataListFragment_.TYPE_ARG, type);
            return this;
        }

    }

}
