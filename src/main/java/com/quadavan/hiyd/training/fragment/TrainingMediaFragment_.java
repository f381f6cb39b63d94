/*
 * Connects the media-settings training fragment to its layout, its arguments and the system audio
 * service, and offers a builder that packs those arguments. During onCreate, init_ registers the
 * fragment for view-change callbacks, copies the orientation and center arguments into inherited
 * fields, and looks up the AudioManager. After onCreateView inflates the layout, onViewCreated
 * triggers onViewChanged. That method binds the seek bars, switch and labels, attaches the
 * next/previous click handlers, then calls baseAfterViews and onAfterViews. onDestroyView drops
 * every view reference, so the next view pass binds them again.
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

public final class TrainingMediaFragment_
    extends TrainingMediaFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The builder writes these strings and injectFragmentArguments_ reads them, so
     * changing only one side silently drops the value.
     */
    public final static String ORIENTATION_ARG = "orientation";
    public final static String CENTER_X_ARG = "centerX";
    public final static String CENTER_Y_ARG = "centerY";
    /**
     * Root view returned from onCreateView. It is null before the view exists and after
     * onDestroyView, and internalFindViewById returns null in both cases.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped into the static slot while init_ runs, so the
        // listener registered there attaches to onViewChangedNotifier_. The previous notifier is
        // put back afterwards, leaving the slot as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and audioManager are already set when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        // The parent may supply its own view. Only when it returns null is the media layout
        // inflated, unattached, because the fragment manager adds it to the container itself.
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.training_layout_video_media, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view tree be released. onViewChanged sets them again when a
        // new view is created.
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
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Fetched through the application context. getActivity is non-null during onCreate, which
        // is when this runs.
        audioManager = ((AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only once the view exists, so every lookup there searches
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TrainingMediaFragment_ .FragmentBuilder_ builder() {
        return new TrainingMediaFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mediaBackground = ((AppCompatSeekBar) hasViews.internalFindViewById(R.id.media_background));
        this.mediaCoach = ((AppCompatSeekBar) hasViews.internalFindViewById(R.id.media_coach));
        this.mediaCommentary = ((AppCompatSeekBar) hasViews.internalFindViewById(R.id.media_commentary));
        this.mediaBgmSwitch = ((CheckBox) hasViews.internalFindViewById(R.id.media_bgm_switch));
        this.mediaBgm = ((TextView) hasViews.internalFindViewById(R.id.media_bgm));
        this.mediaBgmState = ((TextView) hasViews.internalFindViewById(R.id.media_bgm_state));
        this.tips = hasViews.internalFindViewById(R.id.tips);
        View view_media_next = hasViews.internalFindViewById(R.id.media_next);
        View view_media_previous = hasViews.internalFindViewById(R.id.media_previous);
        // A lookup returns null when the id is absent from the layout, and a click handler is
        // attached only if the view was found.
        if (view_media_next!= null) {
            view_media_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingMediaFragment_ .this.mediaNext(view);
                }

            }
            );
        }
        if (view_media_previous!= null) {
            view_media_previous.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingMediaFragment_ .this.mediaPrevious(view);
                }

            }
            );
        }
        // Order matters: base setup and then this fragment's onAfterViews run only after all
        // fields and listeners are bound.
        baseAfterViews();
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Each key is applied only if present, so a missing argument leaves its field at its
        // current value.
        if (args!= null) {
            if (args.containsKey(ORIENTATION_ARG)) {
                orientation = args.getInt(ORIENTATION_ARG);
            }
            if (args.containsKey(CENTER_X_ARG)) {
                centerX = args.getInt(CENTER_X_ARG);
            }
            if (args.containsKey(CENTER_Y_ARG)) {
                centerY = args.getInt(CENTER_Y_ARG);
            }
        }
    }

    @Override
    public void updateTips() {
        // Runs the parent's updateTips on the UI thread after a 200 ms delay, whichever thread
        // calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TrainingMediaFragment_ .super.updateTips();
            }

        }
        , 200L);
    }

    /**
     * Collects arguments into a Bundle through chained setters. build always creates this
     * subclass, so the injection and binding above apply, and sets the bundle as its arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TrainingMediaFragment_ .FragmentBuilder_, TrainingMediaFragment>
    {


        @Override
        public TrainingMediaFragment build() {
            TrainingMediaFragment_ fragment_ = new TrainingMediaFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TrainingMediaFragment_ .FragmentBuilder_ orientation(int orientation) {
            args.putInt(ORIENTATION_ARG, orientation);
            return this;
        }

        public TrainingMediaFragment_ .FragmentBuilder_ centerX(int centerX) {
            args.putInt(CENTER_X_ARG, centerX);
            return this;
        }

        public TrainingMediaFragment_ .FragmentBuilder_ centerY(int centerY) {
            args.putInt(CENTER_Y_ARG, centerY);
            return this;
        }

    }

}
