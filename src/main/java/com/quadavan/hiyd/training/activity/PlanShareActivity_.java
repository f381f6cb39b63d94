/*
 * Subclass that carries out what PlanShareActivity's annotations declare: it reads intent extras,
 * saves and restores the three instance-state fields, finds views and attaches click handlers. It
 * also runs prepareShare on a background executor and share on the UI thread. onCreate installs
 * its own notifier, then injects extras and restores state before the parent's onCreate.
 * setContentView then fires onViewChanged, which binds the views and finally calls onAfterViews.
 * IntentBuilder_ gives callers typed setters for the same extra keys and starts the activity from
 * a Context, a framework Fragment or an androidx Fragment.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanShareActivity_
        extends PlanShareActivity
        implements HasViews, OnViewChangedListener {

    public final static String PLAN_ID_EXTRA = "planId";

    public final static String TYPE_EXTRA = "type";

    public final static String PLAN_NAME_EXTRA = "planName";

    public final static String TITLE_VAL_EXTRA = "titleVal";

    public final static String SUBTITLE_VAL_EXTRA = "subtitleVal";

    public final static String CONTENT_VAL_EXTRA = "contentVal";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this one is
        // swapped in first and the previous one is put back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers view binding and onAfterViews, so both run after extras
        // and saved state are already in place.
        setContentView(R.layout.training_activity_plan_share);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Each setContentView overload notifies, so views are bound whichever one is used.
     */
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the current content view; an id absent from the layout leaves
        // its field null.
        title = hasViews.internalFindViewById(R.id.title);
        subtitle = hasViews.internalFindViewById(R.id.subtitle);
        content = hasViews.internalFindViewById(R.id.content);
        start_layout = hasViews.internalFindViewById(R.id.start_layout);
        photo = hasViews.internalFindViewById(R.id.photo);
        weixin_circle = hasViews.internalFindViewById(R.id.weixin_circle);
        qzone = hasViews.internalFindViewById(R.id.qzone);
        weibo = hasViews.internalFindViewById(R.id.weibo);
        nop = hasViews.internalFindViewById(R.id.nop);
        // Click handlers go only to views that were found; onAfterViews runs once every field has
        // been assigned.
        if (start_layout != null) {
            start_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanShareActivity_.this.start_layout(view);
                }
            });
        }
        if (photo != null) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanShareActivity_.this.photo(view);
                }
            });
        }
        onAfterViews();
    }

    /**
     * Only keys present in the extras overwrite fields; an absent key leaves planId and type at 0
     * and the strings null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PLAN_ID_EXTRA)) {
                planId = extras_.getLong(PLAN_ID_EXTRA);
            }
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getInt(TYPE_EXTRA);
            }
            if (extras_.containsKey(PLAN_NAME_EXTRA)) {
                planName = extras_.getString(PLAN_NAME_EXTRA);
            }
            if (extras_.containsKey(TITLE_VAL_EXTRA)) {
                titleVal = extras_.getString(TITLE_VAL_EXTRA);
            }
            if (extras_.containsKey(SUBTITLE_VAL_EXTRA)) {
                subtitleVal = extras_.getString(SUBTITLE_VAL_EXTRA);
            }
            if (extras_.containsKey(CONTENT_VAL_EXTRA)) {
                contentVal = extras_.getString(CONTENT_VAL_EXTRA);
            }
        }
    }

    /**
     * A replaced intent is injected again, so the extra fields follow the newest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * These keys must match the ones read in restoreSavedInstanceState_.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uploadFile", uploadFile);
        outState.putString("shareUrl", shareUrl);
        outState.putString("shareTitle", shareTitle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle, and the fields keep their defaults.
        if (savedInstanceState == null) {
            return;
        }
        uploadFile = savedInstanceState.getString("uploadFile");
        shareUrl = savedInstanceState.getString("shareUrl");
        shareTitle = savedInstanceState.getString("shareTitle");
    }

    /**
     * Queues the parent's share on the UI thread with no delay, so it can be called from
     * prepareShare's worker or from listener callbacks.
     */
    @Override
    void share() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PlanShareActivity_.super.share();
            }

        }
        , 0L);
    }

    /**
     * Runs the parent's prepareShare on the background executor and returns at once. Any throwable
     * that escapes it is passed to the default uncaught-exception handler.
     */
    @Override
    void prepareShare() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PlanShareActivity_.super.prepareShare();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PlanShareActivity_.IntentBuilder_> {

        /**
         * At most one of the two fragment fields is set, chosen by the constructor used; both are
         * null for the Context constructor.
         */
        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlanShareActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlanShareActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PlanShareActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the androidx fragment, then the framework fragment, then an Activity context.
         * Any other Context can only start the activity without a result, so requestCode is not
         * used there.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
         * Each setter stores one extra under the key injectExtras_ reads back and returns the
         * builder for chaining.
         */
        public PlanShareActivity_.IntentBuilder_ planId(long planId) {
            return super.extra("planId", planId);
        }

        public PlanShareActivity_.IntentBuilder_ type(int type) {
            return super.extra("type", type);
        }

        public PlanShareActivity_.IntentBuilder_ planName(String planName) {
            return super.extra("planName", planName);
        }

        public PlanShareActivity_.IntentBuilder_ titleVal(String titleVal) {
            return super.extra("titleVal", titleVal);
        }

        public PlanShareActivity_.IntentBuilder_ subtitleVal(String subtitleVal) {
            return super.extra("subtitleVal", subtitleVal);
        }

        public PlanShareActivity_.IntentBuilder_ contentVal(String contentVal) {
            return super.extra("contentVal", contentVal);
        }

    }

}
