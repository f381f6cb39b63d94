/*
 * Extends PlanCustomPhaseFragment and supplies its layout, the phase argument and its desc and
 * recyclerView fields. It then calls onAfterViews once the view exists. onCreate reads the "phase"
 * argument and registers this fragment for view callbacks. onViewCreated then triggers
 * onViewChanged, which binds both views before onAfterViews runs. The builder stores the phase so
 * that onCreate can read it back.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Plan;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanCustomPhaseFragment_
    extends PlanCustomPhaseFragment
    implements HasViews, OnViewChangedListener
{

    public final static String PHASE_ARG = "phase";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers with it, then restores the
        // previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Returns null before the view is created and after onDestroyView clears contentView_.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The phase layout is inflated only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_plan_custom_phase, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and both view fields lets the destroyed view be released;
        // onViewChanged binds them again for a new view.
        contentView_ = null;
        desc = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged and so onAfterViews only after the superclass's onViewCreated has
        // run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PlanCustomPhaseFragment_ .FragmentBuilder_ builder() {
        return new PlanCustomPhaseFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, which onAfterViews then dereferences.
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without a "phase" key, phase stays null and onAfterViews skips the description and
            // adapter.
            if (args_.containsKey("phase")) {
                phase = ((Plan.Phase) args_.getSerializable("phase"));
            }
        }
    }

    /**
     * build creates this subclass so that the stored arguments are injected in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PlanCustomPhaseFragment_ .FragmentBuilder_, PlanCustomPhaseFragment>
    {


        @Override
        public PlanCustomPhaseFragment build() {
            PlanCustomPhaseFragment_ fragment_ = new PlanCustomPhaseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PlanCustomPhaseFragment_ .FragmentBuilder_ phase(Plan.Phase phase) {
            // Same key that injectFragmentArguments_ reads and PHASE_ARG holds.
            args.putSerializable("phase", phase);
            return this;
        }

    }

}
