/*
 * Subclass of HotTopicActivity that fills the topic extra and the toolbar views before its setup
 * runs. onCreate reads the extras before the base onCreate, then sets the common page layout. Each
 * setContentView override fires this instance's notifier, which calls onViewChanged. That binds
 * the app bar, toolbar and title view, then runs setupToolbar and onAfterViews. IntentBuilder_
 * writes "topic" under the same constant that injectExtras_ reads, and picks the starter from a
 * fragment or a context.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HotTopicActivity_
    extends HotTopicActivity
    implements HasViews, OnViewChangedListener
{

    public static final String TOPIC_EXTRA = "topic";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance's notifier is current only during init_ and the base onCreate, so the
        // registration in init_ lands on it. The previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so the topic is already injected when
        // onAfterViews builds the title.
        setContentView(R.layout.common_activity_page);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast moves any type mismatch to the assignments in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set. A second layout rebinds the fields and
        // runs onAfterViews again, and the check on the container then keeps the list from being
        // added twice.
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

    public static HotTopicActivity_.IntentBuilder_ intent(Context context) {
        return new HotTopicActivity_.IntentBuilder_(context);
    }

    public static HotTopicActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HotTopicActivity_.IntentBuilder_(fragment);
    }

    public static HotTopicActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new HotTopicActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before setupToolbar and onAfterViews run, so both see the bound
        // views. An id missing from the layout leaves its field null.
        this.appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Without the key, topic keeps its current value, which is null on a fresh start.
            if (extras_.containsKey(TOPIC_EXTRA)) {
                this.topic = extras_.getString(TOPIC_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so topic follows the intent that was set later.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HotTopicActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HotTopicActivity_.class);
        }

        /**
         * fragment.getActivity() must be non-null here, so the fragment has to be attached.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), HotTopicActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), HotTopicActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order is support fragment, then platform fragment, then an activity context, and
            // a plain start is the last resort. Only that last path cannot deliver a result.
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
         * Stored under TOPIC_EXTRA, the key that injectExtras_ reads back.
         */
        public HotTopicActivity_.IntentBuilder_ topic(String topic) {
            return super.extra(TOPIC_EXTRA, topic);
        }
    }

}
