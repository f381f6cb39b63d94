/*
 * Connects PFOnFinishRestFragment to its layout and arguments through the AndroidAnnotations
 * view-change notifier. During onCreate this instance's notifier is installed for a short time, so
 * init_ can register the fragment as its listener and load the relaxGroups argument before the
 * superclass onCreate runs. After the view is created, onViewChanged looks up the twelve widgets,
 * attaches click handlers for goNext, goNext1 and edit, and then calls doAfterViews, which starts
 * the rest countdown. onDestroyView releases the widget references, and the nested builder
 * serializes the relax groups under the key the injector reads.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.view.WheelView;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PFOnFinishRestFragment_
    extends PFOnFinishRestFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Bundle key for the relax group list; FragmentBuilder_.relaxGroups writes it and
     * injectFragmentArguments_ reads it.
     */
    public final static String RELAX_GROUPS_ARG = "relaxGroups";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only while init_ runs is this fragment's notifier the static current one, so the
        // listener registration lands on it; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView; onViewChanged null-checks the
        // clickable views for that reason.
        if (contentView_ == null) {
            return null;
        }
        return((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rest layout is inflated, without attaching to container, only if the superclass
        // supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_pf_finish_rest, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown runnable reads several of these fields, so it relies on onPause, which
        // runs before this, having removed its callbacks.
        contentView_ = null;
        step1 = null;
        step2 = null;
        edit = null;
        wheelView = null;
        goNext = null;
        goNext1 = null;
        readSecond = null;
        label = null;
        num = null;
        trainingProgress = null;
        trainingVideoSmall = null;
        trainingProgressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this) ;
        // Arguments are injected in onCreate, before onViewCreated, so relaxGroups is already set
        // when doAfterViews opens the first video.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier here runs onViewChanged, and so doAfterViews, as part of
        // onViewCreated, before onResume.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        step1 = hasViews.internalFindViewById(R.id.step1);
        step2 = hasViews.internalFindViewById(R.id.step2);
        edit = hasViews.internalFindViewById(R.id.edit);
        wheelView = ((WheelView) hasViews.internalFindViewById(R.id.wheelView));
        goNext = ((TextView) hasViews.internalFindViewById(R.id.go_next));
        goNext1 = ((TextView) hasViews.internalFindViewById(R.id.go_next1));
        readSecond = ((TextView) hasViews.internalFindViewById(R.id.read_second));
        label = ((TextView) hasViews.internalFindViewById(R.id.label));
        num = ((TextView) hasViews.internalFindViewById(R.id.num));
        trainingProgress = ((TextView) hasViews.internalFindViewById(R.id.training_progress));
        trainingVideoSmall = ((TextureVideoView) hasViews.internalFindViewById(R.id.training_video_small));
        trainingProgressBar = ((CircularProgressBar) hasViews.internalFindViewById(R.id.training_progress_bar));
        if (goNext!= null) {
            goNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PFOnFinishRestFragment_.this.goNext();
                }
            });
        }
        if (goNext1!= null) {
            goNext1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PFOnFinishRestFragment_.this.goNext1();
                }
            });
        }
        if (edit!= null) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PFOnFinishRestFragment_.this.edit();
                }
            });
        }
        // Called last so that every widget and click handler is in place before the countdown and
        // video start.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key relaxGroups stays null, which getRelaxGroupSize counts as zero
            // groups, so no video is opened.
            if (args_.containsKey(RELAX_GROUPS_ARG)) {
                // Unchecked cast: the bundle returns whatever Serializable the builder stored,
                // expected to be an ArrayList of ExerciseGroup.
                relaxGroups = ((ArrayList<ExerciseGroup>) args_.getSerializable(RELAX_GROUPS_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PFOnFinishRestFragment>
    {


        @Override
        public PFOnFinishRestFragment build() {
            PFOnFinishRestFragment_ fragment_ = new PFOnFinishRestFragment_();
            // The builder's bundle becomes the fragment arguments and is read back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ relaxGroups(ArrayList<ExerciseGroup> relaxGroups) {
            // Stored as a Serializable, so the list's elements must be serializable when the
            // bundle is saved or parceled.
            args.putSerializable(RELAX_GROUPS_ARG, relaxGroups);
            return this;
        }

    }

}
