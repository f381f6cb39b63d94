/*
 * Final subclass of TryTrainingActivity that does its wiring. In onCreate it reads intent extras
 * and saved state before super.onCreate, then sets the layout. Each setContentView binds every
 * view field and click handler and then calls onAfterViews. It also saves and restores mSeekTo,
 * re-reads extras on setIntent, and runs six view callbacks on the UI thread so the presenter may
 * call them from other threads. IntentBuilder_ builds the launch intent with typed extras and
 * starts the activity from a context, a framework fragment or a support fragment.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.TryTrainingDetail;
import com.quadavan.hiyd.training.view.TryTrainingVideoProgressView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TryTrainingActivity_
    extends TryTrainingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These extra keys are used both by injectExtras_ and by IntentBuilder_, so the reading and
     * writing sides must change together.
     */
    public final static String TRY_TRAINING_DETAIL_EXTRA = "tryTrainingDetail";
    public final static String PIC_EXTRA = "pic";
    public final static String CID_EXTRA = "cid";
    /**
     * Collects this activity as a view-change listener during onCreate and notifies it on each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. This notifier is installed so init_ registers with it, extras and
        // state are read, super.onCreate runs, and the previous notifier is put back. The layout
        // is set last, so tryTrainingDetail is already set when onAfterViews builds the presenter.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.training_activity_video_trytraining);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The lookup onViewChanged uses through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fullscreen is requested before any content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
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

    public static TryTrainingActivity_.IntentBuilder_ intent(Context context) {
        return new TryTrainingActivity_.IntentBuilder_(context);
    }

    public static TryTrainingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TryTrainingActivity_.IntentBuilder_(fragment);
    }

    public static TryTrainingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new TryTrainingActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound by id. An id missing from the layout leaves its field null, and only
        // the two click bindings below check for that.
        trainingVideo = ((TextureVideoView) hasViews.internalFindViewById(R.id.training_video));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        trainingOp = ((RelativeLayout) hasViews.internalFindViewById(R.id.training_op));
        bottomProgressBar = ((TryTrainingVideoProgressView) hasViews.internalFindViewById(R.id.bottomProgressBar));
        progress = ((TextView) hasViews.internalFindViewById(R.id.progress));
        training_progress = ((TextView) hasViews.internalFindViewById(R.id.training_progress));
        training_progress_total = ((TextView) hasViews.internalFindViewById(R.id.training_progress_total));
        training_progress_time = ((TextView) hasViews.internalFindViewById(R.id.training_progress_time));
        total_time = ((TextView) hasViews.internalFindViewById(R.id.total_time));
        training_progress_bar = ((CircularProgressBar) hasViews.internalFindViewById(R.id.training_progress_bar));
        trainingProgressReady = ((TextView) hasViews.internalFindViewById(R.id.training_progress_ready));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        {
            // training_close calls trainingClose and training_op calls trainingOp.
            View view = hasViews.internalFindViewById(R.id.training_close);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TryTrainingActivity_.this.trainingClose(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.training_op);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TryTrainingActivity_.this.trainingOp();
                    }

                }
                );
            }
        }
        // Runs last, so every field above is set when the presenter is built.
        onAfterViews();
    }

    private void injectExtras_() {
        // With no extras, or a missing key, fields keep their defaults: detail and pic stay null
        // and cid stays 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TRY_TRAINING_DETAIL_EXTRA)) {
                tryTrainingDetail = ((TryTrainingDetail) extras_.getSerializable(TRY_TRAINING_DETAIL_EXTRA));
            }
            if (extras_.containsKey(PIC_EXTRA)) {
                pic = extras_.getString(PIC_EXTRA);
            }
            if (extras_.containsKey(CID_EXTRA)) {
                cid = extras_.getLong(CID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the key "mSeekTo" and read back in init_ before super.onCreate. Without
        // saved state it stays 0.
        savedInstanceState.putLong("mSeekTo", mSeekTo);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        mSeekTo = savedInstanceState.getLong("mSeekTo");
    }

    @Override
    public void onTimeRun(final long timeRun, final long duration) {
        // Runs the parent method on the UI thread with no delay. The arguments are captured as
        // finals, and the other five overrides below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TryTrainingActivity_ .super   .onTimeRun(timeRun, duration);
            }

        }, 0L);
    }

    @Override
    public void setTrainingTitle(final String title, final int viewIndex) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TryTrainingActivity_ .super   .setTrainingTitle(title, viewIndex);
            }

        }, 0L);
    }

    @Override
    public void endTraining() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TryTrainingActivity_ .super   .endTraining();
            }

        }, 0L);
    }

    @Override
    public void updateDownloadProgress(final int progressInt) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TryTrainingActivity_ .super   .updateDownloadProgress(progressInt);
            }

        }, 0L);
    }

    @Override
    public void startVideo(final String videoPath) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TryTrainingActivity_ .super   .startVideo(videoPath);
            }

        }, 0L);
    }

    @Override
    public void readyGo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TryTrainingActivity_ .super   .readyGo();
            }

        }, 0L);
    }

    /**
     * Chained setters store extras and return the builder. The detail goes in as a Serializable,
     * to match getSerializable on the reading side.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TryTrainingActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TryTrainingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the launching context, so the fragment must
            // already be attached.
            super(fragment.getActivity(), TryTrainingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TryTrainingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        public TryTrainingActivity_.IntentBuilder_ tryTrainingDetail(TryTrainingDetail tryTrainingDetail) {
            return ((TryTrainingActivity_.IntentBuilder_) super.extra(TRY_TRAINING_DETAIL_EXTRA, tryTrainingDetail));
        }

        public TryTrainingActivity_.IntentBuilder_ pic(String pic) {
            return ((TryTrainingActivity_.IntentBuilder_) super.extra(PIC_EXTRA, pic));
        }

        public TryTrainingActivity_.IntentBuilder_ cid(long cid) {
            return ((TryTrainingActivity_.IntentBuilder_) super.extra(CID_EXTRA, cid));
        }

    }

}
