/*
 * Wires TagDetailActivity in the AndroidAnnotations style: it reads tagId from the intent extras,
 * inflates the layout, looks up the views, then calls setupToolbar and bindData. onCreate swaps in
 * this activity's notifier so init_ can register itself, then restores the previous notifier after
 * super.onCreate. Each setContentView override fires that notifier, which calls onViewChanged, so
 * views are bound only once content exists. IntentBuilder_ builds launch intents carrying tagId as
 * a long extra and starts the activity from a context or from either fragment type.
 */
package com.quadavan.hiyd.social.v2;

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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TagDetailActivity_ extends TagDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by the builder's tagId method and injectExtras_, so both sides use the same key.
     */
    public static final String TAG_ID_EXTRA = "tagId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, registerOnViewChangedListener in init_ attaches the
        // activity to it rather than to whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate; the override below triggers onViewChanged, and through it
        // bindData.
        setContentView(R.layout.social_v2_activity_tag_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException where the result
        // is assigned.
        return ((T) findViewById(id));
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

    public static TagDetailActivity_.IntentBuilder_ intent(Context context) {
        return new TagDetailActivity_.IntentBuilder_(context);
    }

    public static TagDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TagDetailActivity_.IntentBuilder_(fragment);
    }

    public static TagDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new TagDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // The toolbar is set up before bindData builds the list and header.
        setupToolbar();
        bindData();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras, or no tagId key, tagId keeps its current value, which is 0 on first
        // creation.
        if (extras_!= null) {
            if (extras_.containsKey(TAG_ID_EXTRA)) {
                tagId = ((long) extras_.getLong(TAG_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so tagId follows the new intent; the data already shown is not
        // reloaded here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TagDetailActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, TagDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TagDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TagDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start priority is support fragment, then platform fragment, then an Activity
            // context; the support-fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain context cannot receive a result, so requestCode is dropped and
                        // the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ tagId(long tagId) {
            // Stored as a long extra, matching the getLong read in injectExtras_.
            return ((TagDetailActivity_.IntentBuilder_) super.extra(TAG_ID_EXTRA, tagId));
        }

    }

}
