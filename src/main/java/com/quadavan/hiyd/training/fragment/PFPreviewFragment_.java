/*
 * Subclass of PFPreviewFragment that copies the fragment arguments into its fields, inflates the
 * preview layout, binds the views and sends list rendering to the UI thread. In onCreate it makes
 * its own OnViewChangedNotifier the current one, so that init_ can register this fragment as a
 * listener and read tests, pic and cid from the arguments. onViewCreated then fires that notifier,
 * which calls onViewChanged to look up the views, attach the show_result click handler and run
 * doAfterViews. FragmentBuilder_ puts the arguments in the bundle under the same key constants
 * that injectFragmentArguments_ reads.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTest;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PFPreviewFragment_
    extends PFPreviewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These argument keys are shared by injectFragmentArguments_ and FragmentBuilder_, so changing
     * a key on only one side would leave that argument unread.
     */
    public final static String CID_ARG = "cid";
    public final static String TESTS_ARG = "tests";
    public final static String PIC_ARG = "pic";
    /**
     * This notifier belongs to this instance and only sees the listeners registered while it was
     * current during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the root view returned by onCreateView so that internalFindViewById can search it; it
     * is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ attach to this fragment's notifier; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so tests, pic and cid are already set when the base onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than throwing when there is no view, so every lookup in
        // onViewChanged would then yield null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; the preview layout is inflated only when it
        // returns null, with attachToRoot false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_physicalfitness_commit_preview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are cleared after the base teardown so the fragment does not keep
        // the destroyed hierarchy; the next onViewChanged rebinds them.
        contentView_ = null;
        toolbar = null;
        recyclerView = null;
        background = null;
        show_result = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only once the view exists, so the lookups can find its children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PFPreviewFragment_.FragmentBuilder_ builder() {
        return new PFPreviewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        background = hasViews.internalFindViewById(R.id.background);
        show_result = hasViews.internalFindViewById(R.id.show_result);
        View view_show_result = show_result;
        // internalFindViewById gives null for an id missing from the layout, so the click listener
        // is attached only when the view was found.
        if (view_show_result!= null) {
            view_show_result.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PFPreviewFragment_.this.show_result(view);
                }

            }
            );
        }
        // doAfterViews runs after every view field and the click listener are set.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        // A key absent from the bundle leaves its field unchanged; with no bundle at all, none of
        // the fields are touched.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TESTS_ARG)) {
                // This unchecked cast matches the builder's tests method, which stores an
                // ArrayList<PFTest> under the same key.
                tests = ((ArrayList<PFTest> ) args.getSerializable(TESTS_ARG));
            }
            if (args.containsKey(PIC_ARG)) {
                pic = args.getString(PIC_ARG);
            }
            if (args.containsKey(CID_ARG)) {
                cid = args.getLong(CID_ARG);
            }
        }
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> items) {
        // Posts the base render call to the main thread with no delay, so it can be called from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PFPreviewFragment_.super.renderToRecycleView(items);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PFPreviewFragment_.FragmentBuilder_, PFPreviewFragment>
    {


        @Override
        public PFPreviewFragment build() {
            // build only attaches the collected args; the fields are filled later, when onCreate
            // runs injectFragmentArguments_.
            PFPreviewFragment_ fragment_ = new PFPreviewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder, so calls can be chained before build.
         */
        public PFPreviewFragment_.FragmentBuilder_ tests(ArrayList<PFTest> tests) {
            args.putSerializable(TESTS_ARG, tests);
            return this;
        }

        public PFPreviewFragment_.FragmentBuilder_ pic(String pic) {
            args.putString(PIC_ARG, pic);
            return this;
        }

        public PFPreviewFragment_.FragmentBuilder_ cid(long cid) {
            args.putLong(CID_ARG, cid);
            return this;
        }

    }

}
