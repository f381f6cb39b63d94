/*
 * Extends the video demo screen with the Android lifecycle and threading plumbing it relies on.
 * onCreate reads the url and canJump extras plus any saved localPath, and its setContentView fires
 * onViewChanged, which binds the views and click handlers and then calls onAfterViews.
 * downloadVideo is moved to a BackgroundExecutor worker, while updateDownloadProgress and
 * openVideo are sent to the main thread, so the blocking download in the base class can touch
 * widgets through these overrides. The nested IntentBuilder_ writes the extras that injectExtras_
 * reads.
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoDemoActivity_
    extends VideoDemoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder setters and injectExtras_; launchActivity in the base class uses
     * the literal "url", which must stay equal to URL_EXTRA.
     */
    public final static String URL_EXTRA = "url";
    public final static String CAN_JUMP_EXTRA = "canJump";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier must be current while init_ registers the listener; the old one
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the overridden setContentView, which ends by running
        // onAfterViews.
        setContentView(R.layout.training_activity_video_demo);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static VideoDemoActivity_.IntentBuilder_ intent(Context context) {
        return new VideoDemoActivity_.IntentBuilder_(context);
    }

    public static VideoDemoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VideoDemoActivity_.IntentBuilder_(fragment);
    }

    public static VideoDemoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new VideoDemoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids have these widget types in the layout.
        trainingVideo = (TextureVideoView) hasViews.internalFindViewById(R.id.training_video);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        progressBar2 = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar2);
        progress = (TextView) hasViews.internalFindViewById(R.id.progress);
        jump = hasViews.internalFindViewById(R.id.jump);
        {
            // The close view is looked up only to attach its listener, since nothing else uses it.
            View view = hasViews.internalFindViewById(R.id.training_close);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VideoDemoActivity_.this.trainingClose(view);
                    }

                }
                );
            }
        }
        // jump is kept as a field because onAfterViews changes its visibility.
        if (jump!= null) {
            jump.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoDemoActivity_.this.jump();
                }

            }
            );
        }
        // Runs after every view field is assigned, so onAfterViews can use progress, progressBar
        // and jump at once.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Keys that are absent leave url null and canJump false; a null url makes onAfterViews
            // finish the screen.
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
            if (extras_.containsKey("canJump")) {
                canJump = extras_.getBoolean("canJump");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the Intent re-reads url and canJump; the video already loading or playing is
        // left as it is.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only localPath is saved; onAfterViews works out localPath again from url, and the url
        // itself comes back from the Intent extras.
        savedInstanceState.putString("localPath", localPath);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        localPath = savedInstanceState.getString("localPath");
    }

    @Override
    void updateDownloadProgress(final long bytesRead, final long contentLength, final boolean done) {
        // Progress callbacks come from the download worker, so the text update is handed to the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoDemoActivity_.super.updateDownloadProgress(bytesRead, contentLength, done);
            }

        }, 0L);
    }

    @Override
    void openVideo(final String path) {
        // openVideo is reached from the background download, so the player and widget calls are
        // handed to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoDemoActivity_.super.openVideo(path);
            }

        }, 0L);
    }

    @Override
    void downloadVideo(final String url) {
        // Moves the blocking base download off the main thread, which lets onAfterViews return
        // while the file is fetched.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    VideoDemoActivity_.super.downloadVideo(url);
                } catch (Throwable e) {
                    // IOExceptions are already handled inside the base method; any other Throwable
                    // is passed to the default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoDemoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoDemoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), VideoDemoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VideoDemoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Same order as VideoActivity_: support fragment, then platform fragment, then the
            // context, which can only start the screen without a result unless it is an Activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under the key injectExtras_ reads; an empty or missing url makes the screen close
         * at once.
         */
        public IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

        /**
         * true shows the skip view, which closes the screen like the close button.
         */
        public IntentBuilder_ canJump(boolean canJump) {
            return super.extra("canJump", canJump);
        }

    }

}
