/*
 * Extends PFTestResultShareFragment and supplies user prefs, the resultTotal argument, its layout
 * and its view fields, then calls doAfterViews once the views are bound. In onCreate it swaps in
 * its own notifier. It then creates the prefs, registers itself as a view listener and reads the
 * arguments. In onViewCreated it fires that notifier, which makes onViewChanged look up every view
 * and call doAfterViews. doShare runs on the UI thread executor and saveShareBitmap on a
 * background executor, and onDestroyView clears every view field.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.view.ScoreCircleView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PFTestResultShareFragment_
    extends PFTestResultShareFragment
    implements HasViews, OnViewChangedListener
{

    public final static String RESULT_TOTAL_ARG = "resultTotal";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so that the register call in init_
        // attaches to it; the previous notifier is put back after super.onCreate so the swap does
        // not leak out of this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so userPrefs and resultTotal are already set when the
        // superclass's onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null before onCreateView stores the root and again after onDestroyView
        // clears it.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the share layout is inflated only when it
        // returns null, unattached because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_layout_pfresult_share_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the old hierarchy be released while the fragment
        // instance survives; onViewChanged assigns them again for the next view.
        contentView_ = null;
        scrollView = null;
        head = null;
        background = null;
        scoreView = null;
        body_part = null;
        bottom = null;
        scoreStr = null;
        userInfo = null;
        userId = null;
        age = null;
        bodyScore = null;
        scoreDesc = null;
        text1 = null;
        text2 = null;
        text3 = null;
        text4 = null;
        text5 = null;
        root = null;
        share_root = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged after the superclass's onViewCreated, so doAfterViews sees fully
        // bound fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PFTestResultShareFragment_.FragmentBuilder_ builder() {
        return new PFTestResultShareFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves the field null, and a view of another type throws
        // ClassCastException at this cast.
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        head = ((ImageView) hasViews.internalFindViewById(R.id.head));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        scoreView = ((ScoreCircleView) hasViews.internalFindViewById(R.id.score));
        body_part = ((FrameLayout) hasViews.internalFindViewById(R.id.body_part));
        bottom = ((LinearLayout) hasViews.internalFindViewById(R.id.bottom));
        scoreStr = ((TextView) hasViews.internalFindViewById(R.id.score_str));
        userInfo = ((TextView) hasViews.internalFindViewById(R.id.userInfo));
        userId = ((TextView) hasViews.internalFindViewById(R.id.userId));
        age = ((TextView) hasViews.internalFindViewById(R.id.age));
        bodyScore = ((TextView) hasViews.internalFindViewById(R.id.bodyScore));
        scoreDesc = ((TextView) hasViews.internalFindViewById(R.id.score_desc));
        text1 = ((TextView) hasViews.internalFindViewById(R.id.text1));
        text2 = ((TextView) hasViews.internalFindViewById(R.id.text2));
        text3 = ((TextView) hasViews.internalFindViewById(R.id.text3));
        text4 = ((TextView) hasViews.internalFindViewById(R.id.text4));
        text5 = ((TextView) hasViews.internalFindViewById(R.id.text5));
        root = hasViews.internalFindViewById(R.id.root);
        share_root = hasViews.internalFindViewById(R.id.share_root);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Called only after all twenty view fields are assigned.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no "resultTotal" key, resultTotal keeps its earlier value.
        if (args_!= null) {
            if (args_.containsKey("resultTotal")) {
                resultTotal = ((PFResultTotal) args_.getSerializable("resultTotal"));
            }
        }
    }

    @Override
    void doShare(final String filepath) {
        // Hands the superclass doShare to the UI thread executor with an empty id and zero delay,
        // so callers on a background thread, such as the bitmap save, can request the share.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PFTestResultShareFragment_ .super.doShare(filepath);
            }

        }, 0L);
    }

    @Override
    void saveShareBitmap(final String filepath, final Runnable callback) {
        // Runs the superclass save off the calling thread with an empty id, zero delay and empty
        // serial; the caller gets nothing back and learns of completion only through callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PFTestResultShareFragment_ .super.saveShareBitmap(filepath, callback);
                } catch (Throwable e) {
                    // A failure in the save is passed to the default uncaught handler for the
                    // background thread rather than dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Collects arguments in a Bundle; build creates this subclass, so the arguments are read back
     * by injectFragmentArguments_ in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PFTestResultShareFragment_ .FragmentBuilder_, PFTestResultShareFragment>
    {


        @Override
        public PFTestResultShareFragment build() {
            PFTestResultShareFragment_ fragment_ = new PFTestResultShareFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PFTestResultShareFragment_ .FragmentBuilder_ resultTotal(PFResultTotal resultTotal) {
            // Uses the same key that injectFragmentArguments_ reads and RESULT_TOTAL_ARG holds.
            args.putSerializable("resultTotal", resultTotal);
            return this;
        }

    }

}
