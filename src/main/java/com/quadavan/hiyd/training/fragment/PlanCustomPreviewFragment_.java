/*
 * Wires PlanCustomPreviewFragment into the fragment lifecycle with AndroidAnnotations. The builder
 * puts the plan into the arguments. onCreate reads it back and restores the saved row lists, and
 * onCreateView supplies the layout. After onViewCreated, the notifier calls onViewChanged, which
 * finds recyclerView and runs onAfterViews. orgItems and items are saved on onSaveInstanceState.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Plan;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanCustomPreviewFragment_
    extends PlanCustomPreviewFragment
    implements HasViews, OnViewChangedListener
{

    public final static String PLAN_ARG = "plan";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static PlanCustomPreviewFragment_.FragmentBuilder_ builder() {
        return new PlanCustomPreviewFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped in so that the registration in init_ lands on this
        // fragment's notifier, then the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once onDestroyView has dropped the view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Falls back to inflating the preview layout when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_plan_custom_preview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops view references so they do not outlive the destroyed view.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on every view creation, so onAfterViews and its convert run again and rebuild
        // orgItems from plan, collapsing all phases, when plan is present.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(PLAN_ARG)) {
                // plan stays null if the key is absent, which leaves onAfterViews with an empty
                // list.
                plan = ((Plan) args.getSerializable(PLAN_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists go into the bundle as Serializable values, read back by
        // restoreSavedInstanceState_.
        outState.putSerializable("orgItems", orgItems);
        outState.putSerializable("items", items);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        orgItems = ((ArrayList<com.quadavan.hiyd.training.db.remote.Plan.ViewItem> ) savedInstanceState.getSerializable("orgItems"));
        items = ((ArrayList<com.quadavan.hiyd.training.db.remote.Plan.ViewItem> ) savedInstanceState.getSerializable("items"));
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<PlanCustomPreviewFragment_.FragmentBuilder_, PlanCustomPreviewFragment>
    {


        @Override
        public PlanCustomPreviewFragment build() {
            // The arguments gathered by plan() are attached to a new instance of this subclass.
            PlanCustomPreviewFragment_ fragment_ = new PlanCustomPreviewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PlanCustomPreviewFragment_.FragmentBuilder_ plan(Plan plan) {
            // Stored under PLAN_ARG, the key that injectFragmentArguments_ reads.
            args.putSerializable(PLAN_ARG, plan);
            return this;
        }

    }

}
