/*
 * Hosts the post-editing screen for the social module: it binds its views, injects launch extras,
 * restores saved state and routes clicks to the PostActivity logic it extends. During onCreate it
 * swaps in its own view notifier, so that the later setContentView call fires onViewChanged, which
 * binds every field and listener and then calls setupToolbar and onAfterViews. Intent extras are
 * read before saved state, so a recreated screen keeps its saved circleId and postId. UI updates
 * are sent to the main thread and uploads run on background threads. The nested IntentBuilder_
 * lets callers fill the extras and launch the screen for a result.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.model.PostCreateImageItem;
import com.quadavan.hiyd.social.v2.model.Circle;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostActivity_ extends PostActivity
        implements HasViews, OnViewChangedListener {

    public static final String POST_ID_EXTRA = "postId";
    public static final String UUID_EXTRA = "uuid";
    public static final String CIRCLE_ID_EXTRA = "circleId";
    public static final String CIRCLE_EXTRA = "circle";
    /**
     * Per-instance notifier that collects this activity as a view-changed listener. It fires once
     * the layout has been set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier before init_ runs, so that
        // registerOnViewChangedListener inside init_ attaches this activity to it rather than to
        // whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the previous notifier after super.onCreate, so that activities created later
        // do not register on this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still notifies, because the
        // setContentView overrides call this instance's notifier directly; this is what triggers
        // onViewChanged.
        setContentView(R.layout.social_activity_post);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the input method manager, extras and restored state are
        // already in place when the parent's onCreate and later onAfterViews run.
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        injectExtras_();
        // Runs after injectExtras_, so on recreation the saved circleId and postId overwrite the
        // values taken from the launch intent.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the content is attached, so findViewById in
        // onViewChanged can already see the new views.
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

    /**
     * Each overload returns a builder for launching this activity, from a Context, a platform
     * Fragment or an AndroidX Fragment.
     */
    public static PostActivity_.IntentBuilder_ intent(Context context) {
        return new PostActivity_.IntentBuilder_(context);
    }

    public static PostActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PostActivity_.IntentBuilder_(fragment);
    }

    public static PostActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PostActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout has no view with that id; later code checks only
        // the views it attaches listeners to.
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        post = hasViews.internalFindViewById(R.id.post);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        title = hasViews.internalFindViewById(R.id.title);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        tagLayout = hasViews.internalFindViewById(R.id.tag);
        {
            View view = hasViews.internalFindViewById(R.id.photo);
            View view_ = hasViews.internalFindViewById(R.id.camera);
            View view__ = hasViews.internalFindViewById(R.id.at);
            // Listeners are attached only to views that exist in the layout, so a layout without
            // one of these ids loses that click action without throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostActivity_.this.photo();
                    }
                }
                );
            }
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostActivity_.this.camera();
                    }
                }
                );
            }
            if (view__!= null) {
                view__.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostActivity_.this.at();
                    }
                }
                );
            }
            if (tagLayout!= null) {
                tagLayout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostActivity_.this.tag();
                    }
                }
                );
            }
            if (post!= null) {
                post.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Unlike the other handlers, post receives the clicked view.
                        PostActivity_.this.post(view);
                    }
                }
                );
            }
        }
        // The toolbar is set up before onAfterViews, so the parent's after-views logic runs with a
        // configured toolbar and all fields bound.
        setupToolbar();
        onAfterViews();
    }

    /**
     * Copies only the keys present in the intent; a missing key leaves the field at its current
     * value, which is the Java default on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CIRCLE_EXTRA)) {
                // The circle travels as a Serializable extra and is cast back to Circle.
                circle = ((Circle) extras_.getSerializable(CIRCLE_EXTRA));
            }
            if (extras_.containsKey(CIRCLE_ID_EXTRA)) {
                circleId = extras_.getLong(CIRCLE_ID_EXTRA);
            }
            if (extras_.containsKey(UUID_EXTRA)) {
                uuid = extras_.getString(UUID_EXTRA);
            }
            if (extras_.containsKey(POST_ID_EXTRA)) {
                postId = extras_.getString(POST_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras whenever the activity's intent is replaced, so fields follow the newest
        // intent.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only circleId, postId, imagePath and focusIndex survive recreation here; circle and uuid
        // are rebuilt from the intent extras on each onCreate.
        savedInstanceState.putLong("circleId", circleId);
        savedInstanceState.putString("postId", postId);
        savedInstanceState.putString("imagePath", imagePath);
        savedInstanceState.putInt("focusIndex", focusIndex);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Bundle getters return defaults for missing keys (0 for getLong and getInt, null for
        // getString), so a bundle lacking one of these keys resets that field.
        circleId = savedInstanceState.getLong("circleId");
        postId = savedInstanceState.getString("postId");
        imagePath = savedInstanceState.getString("imagePath");
        focusIndex = savedInstanceState.getInt("focusIndex");
    }

    @Override
    void resetPostState(final boolean run) {
        // Sends the parent's resetPostState to the main thread with no delay, so callers on
        // background threads, such as the upload methods, can reset the UI.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PostActivity_.super.resetPostState(run);
            }
        }
        , 0);
    }

    @Override
    void updateProgress(final String title, final int progress) {
        // Progress updates are sent to the main thread in the same way before they touch any view.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PostActivity_.super.updateProgress(title, progress);
            }
        }
        , 0);
    }

    @Override
    void uploadAllFile() {
        // Runs the parent's uploadAllFile on a background thread with no delay and no serial key,
        // so several calls may run at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostActivity_.super.uploadAllFile();
                } catch (Throwable e) {
                    // Any throwable, including errors, goes to the process's default
                    // uncaught-exception handler instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void uploadFile(final PostCreateImageItem item) {
        // Each single-file upload starts on a background thread after a 300 ms delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 300, "") {


            @Override
            public void execute() {
                try {
                    PostActivity_.super.uploadFile(item);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Fluent builder that fills this activity's intent extras and picks the right start call for
     * the Context or Fragment it was made from.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PostActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PostActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PostActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The AndroidX fragment wins, then the platform fragment, then an Activity context, so
            // the result goes back to whichever object built the intent. The AndroidX call does
            // not pass lastOptions.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // activity is started plainly and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps only the context and carries no link to the launched
            // activity.
            return new PostActivityStarter(context);
        }

        public PostActivity_.IntentBuilder_ circle(Circle circle) {
            // Each setter stores its value under the same key that injectExtras_ reads, so the
            // builder keys and the injected fields stay in step.
            return ((PostActivity_.IntentBuilder_) super.extra(CIRCLE_EXTRA, circle));
        }

        public PostActivity_.IntentBuilder_ circleId(long circleId) {
            return ((PostActivity_.IntentBuilder_) super.extra(CIRCLE_ID_EXTRA, circleId));
        }

        public PostActivity_.IntentBuilder_ uuid(String uuid) {
            return ((PostActivity_.IntentBuilder_) super.extra(UUID_EXTRA, uuid));
        }

        public PostActivity_.IntentBuilder_ postId(String postId) {
            return ((PostActivity_.IntentBuilder_) super.extra(POST_ID_EXTRA, postId));
        }
    }
}
