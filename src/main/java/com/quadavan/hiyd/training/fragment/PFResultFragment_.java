/*
 * Subclass of PFResultFragment that creates the UserPrefs_, reads resultTotal and recordId from
 * the arguments, inflates the result layout and binds its views. In onCreate it makes its own
 * notifier current, so that init_ can register for view callbacks and fill the fields before
 * super.onCreate runs. onViewCreated fires onViewChanged, which looks up the views, hooks the
 * share click to share() and then calls doAfterViews. Both presenter callbacks,
 * renderToRecycleView and renderHeaderView, are posted to the UI thread before the base class
 * handles them.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.view.ScoreCircleView;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PFResultFragment_
    extends PFResultFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectFragmentArguments_ and FragmentBuilder_, and each side must
     * use the same key for each argument.
     */
    public final static String RESULT_TOTAL_ARG = "resultTotal";
    public final static String RECORD_ID_ARG = "recordId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the root view for internalFindViewById; it is null outside the span from onCreateView
     * to onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this instance's
        // notifier; the previous notifier is restored once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so userPrefs, resultTotal and recordId are ready before the
        // base onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view, so lookups made before onCreateView or after
        // onDestroyView yield null fields.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result layout is inflated only when the base class supplies no view; attachToRoot is
        // false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_physicalfitness_result, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view after the base teardown, so no destroyed view is held;
        // onViewChanged rebinds them for the next view.
        contentView_ = null;
        toolbar = null;
        recyclerView = null;
        score_str = null;
        score_desc = null;
        score = null;
        background = null;
        share = null;
    }

    private void init_(Bundle savedInstanceState) {
        // onCreate runs after the fragment is attached, so getActivity() returns the host here.
        userPrefs = new UserPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the view exists, which binds the fields and starts
        // doAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PFResultFragment_.FragmentBuilder_ builder() {
        return new PFResultFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        score_str = hasViews.internalFindViewById(R.id.score_str);
        score_desc = hasViews.internalFindViewById(R.id.score_desc);
        score = hasViews.internalFindViewById(R.id.score);
        background = hasViews.internalFindViewById(R.id.background);
        share = hasViews.internalFindViewById(R.id.share);
        View view_share = share;
        // The share listener is attached only when the layout contains that id.
        if (view_share!= null) {
            view_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PFResultFragment_.this.share();
                }

            }
            );
        }
        // Runs last, so the presenter request in doAfterViews starts only after every view field
        // is set.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        // A missing key leaves its field at the default, so resultTotal stays null and recordId
        // stays 0.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(RESULT_TOTAL_ARG)) {
                // The cast matches the builder's resultTotal method, which stores a PFResultTotal
                // under this key.
                resultTotal = ((PFResultTotal) args.getSerializable(RESULT_TOTAL_ARG));
            }
            if (args.containsKey(RECORD_ID_ARG)) {
                recordId = args.getLong(RECORD_ID_ARG);
            }
        }
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> modelList) {
        // Posts the base render call to the main thread with no delay, so the presenter may call
        // it from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PFResultFragment_.super.renderToRecycleView(modelList);
            }

        }
        , 0L);
    }

    @Override
    public void renderHeaderView(final PFResultTotal resultTotal) {
        // The header update is posted to the main thread in the same way, capturing the final
        // resultTotal parameter.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PFResultFragment_.super.renderHeaderView(resultTotal);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PFResultFragment_.FragmentBuilder_, PFResultFragment>
    {


        @Override
        public PFResultFragment build() {
            // build attaches the collected args to a new instance; injectFragmentArguments_ reads
            // them later, in onCreate.
            PFResultFragment_ fragment_ = new PFResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * resultTotal goes into the bundle as a Serializable, which the argument reader casts
         * back.
         */
        public PFResultFragment_.FragmentBuilder_ resultTotal(PFResultTotal resultTotal) {
            args.putSerializable(RESULT_TOTAL_ARG, resultTotal);
            return this;
        }

        public PFResultFragment_.FragmentBuilder_ recordId(long recordId) {
            args.putLong(RECORD_ID_ARG, recordId);
            return this;
        }

    }

}
