/*
 * Connects ReportTodayDataListFragment to its layout and lifecycle through AndroidAnnotations.
 * onCreate injects the type argument and restores report4Day. onCreateView inflates the layout,
 * and onViewCreated fires the notifier so onViewChanged looks up each view, wires the addother
 * button, then runs onAfterViews and onChildAfterViews. onDestroyView clears the same view fields,
 * and FragmentBuilder_ creates instances carrying the type argument.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Report4Day;
import com.quadavan.hiyd.training.view.TrainingCircularProgressBar;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportTodayDataListFragment_
    extends ReportTodayDataListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's type() and injectFragmentArguments_.
     */
    public final static String TYPE_ARG = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registration in init_ goes to whichever notifier is current, so this fragment's
        // notifier is swapped in around init_ and the previous one is put back afterwards. init_
        // runs before super.onCreate so that arguments and restored state are in place first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so lookups return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the fragment's own layout is inflated
        // only when the parent returns none.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_report_today_data_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references releases the destroyed hierarchy; onViewChanged assigns
        // them again when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        trainingTime = null;
        trainingKcal = null;
        trainingTimes = null;
        desc = null;
        recyclerViewColumn = null;
        recyclerView = null;
        statefulLayout = null;
        progress = null;
        today_calorie = null;
        target = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that the content view exists for internalFindViewById to
        // search.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportTodayDataListFragment_.FragmentBuilder_ builder() {
        return new ReportTodayDataListFragment_.FragmentBuilder_();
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
        progress = ((TrainingCircularProgressBar) hasViews.internalFindViewById(R.id.progress));
        today_calorie = ((TextView) hasViews.internalFindViewById(R.id.today_calorie));
        target = ((TextView) hasViews.internalFindViewById(R.id.target));
        {
            // The click handler is attached only if the layout contains an addother view.
            View view = hasViews.internalFindViewById(R.id.addother);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ReportTodayDataListFragment_.this.addother();
                    }

                }
                );
            }
        }
        // Order matters: fields are bound first, then the parent's setup runs, then
        // onChildAfterViews starts getReport, which needs recyclerView and statefulLayout.
        onAfterViews();
        onChildAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The type field keeps its existing value when the argument is absent.
            if (args_.containsKey(TYPE_ARG)) {
                type = args_.getInt(TYPE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as restoreSavedInstanceState_, so the two must stay in sync.
        outState.putSerializable("report4Day", report4Day);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // The restored report is overwritten as soon as getReport receives a response.
        report4Day = ((Report4Day) savedInstanceState.getSerializable("report4Day"));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReportTodayDataListFragment_.FragmentBuilder_, ReportTodayDataListFragment>
    {


        @Override
        public ReportTodayDataListFragment build() {
            // Builds the binding subclass so that its lifecycle wiring runs, and returns it as the
            // base type.
            ReportTodayDataListFragment_ fragment_ = new ReportTodayDataListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ReportTodayDataListFragment_.FragmentBuilder_ type(int type) {
            args.putInt(ReportTodayDataListFragment_.TYPE_ARG, type);
            return this;
        }

    }

}
