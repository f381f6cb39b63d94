/*
 * Subclass of VideoPFActivity that reads the exercise groups, relax groups, picture and course id
 * from its launch intent. It binds the video player and progress views from
 * R.layout.training_activity_video_pf and wires three click targets. onCreate injects extras
 * before super.onCreate and sets the layout afterwards. setContentView calls onViewChanged, which
 * binds views, attaches listeners and finally runs onAfterViews. IntentBuilder_ writes the keys
 * that injectExtras_ reads, so the lists travel as Serializable extras.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.view.PFVideoProgressView;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPFActivity_
    extends VideoPFActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are written by IntentBuilder_ and read by injectExtras_. Both go through the
     * constants, so a key is changed here only.
     */
    public final static String GROUPS_EXTRA = "groups";
    public final static String RELAX_GROUPSS_EXTRA = "relaxGroupss";
    public final static String PIC_EXTRA = "pic";
    public final static String CID_EXTRA = "cid";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only around init_ and super.onCreate, so this activity registers
        // on its own notifier. The extras are already in the fields before the superclass onCreate
        // runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views, including trainingVideo, are null until this line triggers onViewChanged.
        setContentView(R.layout.training_activity_video_pf);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideoPFActivity_.IntentBuilder_ intent(Context context) {
        return new VideoPFActivity_.IntentBuilder_(context);
    }

    public static VideoPFActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VideoPFActivity_.IntentBuilder_(fragment);
    }

    public static VideoPFActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new VideoPFActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null. The media and op areas are looked up only to attach
        // click handlers and are not kept.
        this.pauseBtn = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.pause));
        this.bottomProgressBar = ((PFVideoProgressView) hasViews.internalFindViewById(R.id.bottom_progress_bar));
        this.training_progress = ((TextView) hasViews.internalFindViewById(R.id.training_progress));
        this.training_progress_total = ((TextView) hasViews.internalFindViewById(R.id.training_progress_total));
        this.training_name = ((TextView) hasViews.internalFindViewById(R.id.training_name));
        this.training_progress_bar = ((CircularProgressBar) hasViews.internalFindViewById(R.id.training_progress_bar));
        this.training_progress_time = ((TextView) hasViews.internalFindViewById(R.id.training_progress_time));
        this.trainingClose = hasViews.internalFindViewById(R.id.training_close);
        this.training_name_layout = hasViews.internalFindViewById(R.id.training_name_layout);
        this.total_time = ((TextView) hasViews.internalFindViewById(R.id.total_time));
        this.trainingVideo = ((TextureVideoView) hasViews.internalFindViewById(R.id.training_video));
        this.trainingOp = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_training_op));
        this.progress = ((TextView) hasViews.internalFindViewById(R.id.progress));
        this.progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        View view_training_media = hasViews.internalFindViewById(R.id.training_media);
        View view_fl_training_op = hasViews.internalFindViewById(R.id.fl_training_op);
        // Each handler is attached only when its view exists. Closing calls trainingClose with the
        // view, tapping the media area calls onClickTrainingMedia, and the op area calls
        // trainingOp without the view.
        if (this.trainingClose!= null) {
            this.trainingClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoPFActivity_.this.trainingClose(view);
                }

            }
            );
        }
        if (view_training_media!= null) {
            view_training_media.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoPFActivity_.this.onClickTrainingMedia(view);
                }

            }
            );
        }
        if (view_fl_training_op!= null) {
            view_fl_training_op.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoPFActivity_.this.trainingOp();
                }

            }
            );
        }
        // Runs after every field and listener above is set, so onAfterViews may use any of them.
        onAfterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, every field keeps its current value. Unlike StartPlanForBuildActivity_,
        // no after-extras hook runs here.
        if (extras_!= null) {
            if (extras_.containsKey(GROUPS_EXTRA)) {
                // The casts check only that the value is an ArrayList. Element types are not
                // checked until the elements are used.
                this.groups = ((ArrayList<ExerciseGroup> ) extras_.getSerializable(GROUPS_EXTRA));
            }
            if (extras_.containsKey(RELAX_GROUPSS_EXTRA)) {
                this.relaxGroupss = ((ArrayList<ArrayList<ExerciseGroup>> ) extras_.getSerializable(RELAX_GROUPSS_EXTRA));
            }
            if (extras_.containsKey(PIC_EXTRA)) {
                this.pic = extras_.getString(PIC_EXTRA);
            }
            if (extras_.containsKey(CID_EXTRA)) {
                this.cid = extras_.getLong(CID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent replaces the fields from its extras at once. Fields whose keys it lacks
        // keep their values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Collects the extras for launching the player and starts it from a context or a fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoPFActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoPFActivity_.class);
        }

        /**
         * The fragment constructors need an attached fragment, since the context comes from its
         * activity.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), VideoPFActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VideoPFActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context. A non-Activity context starts the screen plainly and ignores requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * The lists go in as Serializable extras under the keys that injectExtras_ reads back.
         * relaxGroupss nests a list of groups inside each of its entries.
         */
        public VideoPFActivity_.IntentBuilder_ groups(ArrayList<ExerciseGroup> groups) {
            return super.extra(GROUPS_EXTRA, groups);
        }

        public VideoPFActivity_.IntentBuilder_ relaxGroupss(ArrayList<ArrayList<ExerciseGroup>> relaxGroupss) {
            return super.extra(RELAX_GROUPSS_EXTRA, relaxGroupss);
        }

        public VideoPFActivity_.IntentBuilder_ pic(String pic) {
            return super.extra(PIC_EXTRA, pic);
        }

        /**
         * cid is stored as a long, matching getLong in injectExtras_.
         */
        public VideoPFActivity_.IntentBuilder_ cid(long cid) {
            return super.extra(CID_EXTRA, cid);
        }

    }

}
