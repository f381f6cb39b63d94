/*
 * Wraps PostCreateActivity with its lifecycle wiring. onCreate installs this instance's view
 * notifier, sets the fullscreen flag, reads the uploadFile extra and restores poiItem and hasPost,
 * all before the parent's onCreate runs. It then sets the layout, which fires onViewChanged: that
 * method binds the fields, attaches the at, topic and location click handlers, and calls
 * setupToolbar and then onAfterViews. clearFlag is sent to the main thread with a 500 ms delay.
 * The nested IntentBuilder_ sets the uploadFile extra and launches the screen from a Context or a
 * Fragment.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.amap.api.services.core.PoiItem;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostCreateActivity_
        extends PostCreateActivity
        implements HasViews, OnViewChangedListener
{

    public final static String UPLOAD_FILE_EXTRA = "uploadFile";
    /**
     * This notifier collects the activity as a listener during init_ and fires once the content
     * view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in first makes the registration inside init_ land on this
        // instance's notifier; it is swapped back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.social_activity_post_create);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fullscreen flag is applied before super.onCreate and before the layout is set, so
        // the window opens fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        injectExtras_();
        // Saved poiItem and hasPost are applied after the extras, and they come back only when a
        // saved bundle exists.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is attached is what runs onViewChanged, and through it
        // onAfterViews.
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

    public static PostCreateActivity_.IntentBuilder_ intent(Context context) {
        return new PostCreateActivity_.IntentBuilder_(context);
    }

    public static PostCreateActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PostCreateActivity_.IntentBuilder_(fragment);
    }

    public static PostCreateActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PostCreateActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id; such fields stay null.
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        content = hasViews.internalFindViewById(R.id.content);
        location = hasViews.internalFindViewById(R.id.location);
        locationValue = hasViews.internalFindViewById(R.id.location_value);
        locationLayout = hasViews.internalFindViewById(R.id.location_layout);
        preview = hasViews.internalFindViewById(R.id.preview);
        {
            View view = hasViews.internalFindViewById(R.id.at);
            View view_ = hasViews.internalFindViewById(R.id.topic);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostCreateActivity_.this.at();
                    }
                });
            }
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostCreateActivity_.this.topic();
                    }
                });
            }
            // The bound location TextView itself is the click target for opening the location
            // picker, and it is skipped if absent.
            if (location!= null) {
                location.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostCreateActivity_.this.location();
                    }
                });
            }
        }
        setupToolbar();
        // Runs last, after every field and listener is in place, and in the parent it finishes the
        // activity.
        onAfterViews();
    }

    private void injectExtras_() {
        // Only the uploadFile key is read; without it the field keeps its prior value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(UPLOAD_FILE_EXTRA)) {
                uploadFile = ((String) extras_.getString(UPLOAD_FILE_EXTRA));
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
        // Saves only the picked POI and the send guard; uploadFile is read again from the intent.
        savedInstanceState.putParcelable("poiItem", poiItem);
        savedInstanceState.putBoolean("hasPost", hasPost);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        poiItem = ((PoiItem) savedInstanceState.getParcelable("poiItem"));
        // A bundle without "hasPost" yields false, which re-enables sending.
        hasPost = savedInstanceState.getBoolean("hasPost");
    }

    @Override
    void clearFlag() {
        // The 500 ms delay passed here gives clearFlag its timing. The parent body runs on the
        // main thread once the delay has passed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PostCreateActivity_.super.clearFlag();
            }
        }, 500);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PostCreateActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PostCreateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PostCreateActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PostCreateActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * The AndroidX fragment is tried first, then the platform fragment, then an Activity
         * context; a context that is not an Activity starts the screen without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

        public PostCreateActivity_.IntentBuilder_ uploadFile(String uploadFile) {
            // Stores the path under the same key that injectExtras_ reads back into uploadFile.
            return ((PostCreateActivity_.IntentBuilder_) super.extra(UPLOAD_FILE_EXTRA, uploadFile));
        }

    }

}
