/*
 * Binds ReportDataListFragment to its layout and arguments. onCreate briefly installs this
 * fragment's notifier, reads the type argument and registers for view callbacks. onCreateView
 * inflates training_fragment_report_data_list unless the superclass already supplies a view.
 * onViewCreated triggers onViewChanged, which looks up all seven views by id and then calls
 * onAfterViews. onDestroyView clears those references, and FragmentBuilder_ creates instances with
 * type stored in their arguments.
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

public final class ReportDataListFragment_
    extends ReportDataListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder and injectFragmentArguments_.
     */
    public final static String TYPE_ARG = "type";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this fragment's notifier; the previous
        // notifier is restored afterwards.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_report_data_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference once the hierarchy is destroyed; the null checks in onDestroy
        // allow for this.
        contentView_ = null;
        trainingTime = null;
        trainingKcal = null;
        trainingTimes = null;
        desc = null;
        recyclerViewColumn = null;
        recyclerView = null;
        statefulLayout = null;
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

    public static ReportDataListFragment_.FragmentBuilder_ builder() {
        return new ReportDataListFragment_.FragmentBuilder_();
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
        // Runs only after every view field is set, because onAfterViews uses recyclerView and
        // recyclerViewColumn.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Without the key, type keeps its default of 0.
            if (args.containsKey(TYPE_ARG)) {
                type = args.getInt(TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReportDataListFragment_.FragmentBuilder_, ReportDataListFragment>
    {


        @Override
        public ReportDataListFragment build() {
            // Always builds this subclass so the view binding and argument injection run.
            ReportDataListFragment_ fragment_ = new ReportDataListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ReportDataListFragment_.FragmentBuilder_ type(int type) {
            args.putInt(TYPE_ARG, type);
            return this;
        }

    }

}
