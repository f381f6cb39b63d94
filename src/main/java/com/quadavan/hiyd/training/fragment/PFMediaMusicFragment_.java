/*
 * Binds the media panel fragment to its layout and arguments through the AndroidAnnotations
 * view-change notifier. onCreate installs this instance's notifier only while init_ runs, so init_
 * registers the fragment as its own listener, reads the orientation and center arguments and
 * fetches the AudioManager before the superclass onCreate runs. Once the view exists,
 * onViewCreated fires the notifier. That runs onViewChanged, which looks up the widgets, wires the
 * next and previous buttons and then calls baseAfterViews and onAfterViews. onDestroyView drops
 * the view references, and the nested builder packs arguments under the same keys the injector
 * reads.
 */
package com.quadavan.hiyd.training.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.quadavan.hiyd.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PFMediaMusicFragment_
    extends PFMediaMusicFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; changing one side alone loses the value.
     */
    public final static String ORIENTATION_ARG = "orientation";
    public final static String CENTER_X_ARG = "centerX";
    public final static String CENTER_Y_ARG = "centerY";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ so that
        // registerOnViewChangedListener attaches this fragment to its own notifier, then restored
        // so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // checks the click targets for null.
        if (contentView_ == null) {
            return null;
        }
        return((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; the media layout is inflated only when it returns null,
        // with attachToRoot false because the fragment manager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_layout_video_media, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the widgets lets the destroyed view hierarchy be collected while the fragment
        // instance itself stays alive.
        contentView_ = null;
        mediaBackground = null;
        mediaCoach = null;
        mediaCommentary = null;
        mediaBgmSwitch = null;
        mediaBgm = null;
        mediaBgmState = null;
        tips = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this) ;
        injectFragmentArguments_();
        // Uses the application context so the service reference is not tied to the activity;
        // getActivity() is non-null here because onCreate runs while the fragment is attached.
        audioManager = ((AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the base class has handled the view, so the widget
        // lookups see the created hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mediaBackground = ((AppCompatSeekBar) hasViews.internalFindViewById(R.id.media_background));
        mediaCoach = ((AppCompatSeekBar) hasViews.internalFindViewById(R.id.media_coach));
        mediaCommentary = ((AppCompatSeekBar) hasViews.internalFindViewById(R.id.media_commentary));
        mediaBgmSwitch = ((CheckBox) hasViews.internalFindViewById(R.id.media_bgm_switch));
        mediaBgm = ((TextView) hasViews.internalFindViewById(R.id.media_bgm));
        mediaBgmState = ((TextView) hasViews.internalFindViewById(R.id.media_bgm_state));
        tips = hasViews.internalFindViewById(R.id.tips);
        View view_media_next = hasViews.internalFindViewById(R.id.media_next);
        View view_media_previous = hasViews.internalFindViewById(R.id.media_previous);
        if (view_media_next!= null) {
            view_media_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PFMediaMusicFragment_.this.mediaNext(view);
                }
            });
        }
        if (view_media_previous!= null) {
            view_media_previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PFMediaMusicFragment_.this.mediaPrevious(view);
                }
            });
        }
        // Both hooks run after every field is assigned and both listeners are set, base class
        // first, so either may rely on the bound widgets.
        baseAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Keys absent from the bundle leave the fields at their superclass values, so a builder
        // that skips centerX keeps whatever centerX starts with.
        if (args_!= null) {
            if (args_.containsKey(ORIENTATION_ARG)) {
                orientation = args_.getInt(ORIENTATION_ARG);
            }
            if (args_.containsKey(CENTER_X_ARG)) {
                centerX = args_.getInt(CENTER_X_ARG);
            }
            if (args_.containsKey(CENTER_Y_ARG)) {
                centerY = args_.getInt(CENTER_Y_ARG);
            }
        }
    }

    @Override
    public void updateTips() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                PFMediaMusicFragment_.super.updateTips();
            }
        };
        // Instead of updating at once, each call schedules the superclass update on the main
        // thread 200 ms later, so callers see the tips change only after that delay.
        UiThreadExecutor.runTask("", r, 200L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PFMediaMusicFragment>
    {


        @Override
        public PFMediaMusicFragment build() {
            PFMediaMusicFragment_ fragment_ = new PFMediaMusicFragment_();
            // The builder's bundle becomes the fragment arguments, which the new instance reads in
            // onCreate through injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder so calls chain, e.g.
         * builder().orientation(1).centerX(10).build().
         */
        public FragmentBuilder_ orientation(int orientation) {
            args.putInt(ORIENTATION_ARG, orientation);
            return this;
        }

        public FragmentBuilder_ centerX(int centerX) {
            args.putInt(CENTER_X_ARG, centerX);
            return this;
        }

        public FragmentBuilder_ centerY(int centerY) {
            args.putInt(CENTER_Y_ARG, centerY);
            return this;
        }

    }

}
