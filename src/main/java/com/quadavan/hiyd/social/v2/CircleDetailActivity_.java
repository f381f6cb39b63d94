/*
 * A concrete subclass of CircleDetailActivity that copies its launch extras into fields, binds its
 * views and clicks, and offers a typed intent builder. init_ reads the extras before the base
 * onCreate, so circleId, logo, circleName, memberCount and articleCount are already set when
 * setContentView triggers onViewChanged and, through it, onAfterViews. setIntent repeats the copy
 * so a replacement intent refreshes those fields. IntentBuilder_ writes each extra under the same
 * key injectExtras_ reads, and starts the activity from a Context or either Fragment type.
 */
package com.quadavan.hiyd.social.v2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class CircleDetailActivity_
    extends CircleDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder setters and injectExtras_. Changing a key on one side
     * only leaves that field at its previous value.
     */
    public static final String CIRCLE_ID_EXTRA = "circleId";
    public static final String LOGO_EXTRA = "logo";
    public static final String CIRCLE_NAME_EXTRA = "circleName";
    public static final String MEMBER_COUNT_EXTRA = "memberCount";
    public static final String ARTICLE_COUNT_EXTRA = "articleCount";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while init_ and the base onCreate run, then restores
        // whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation comes last, so the extras are already in their fields when onViewChanged calls
        // onAfterViews.
        setContentView(R.layout.social_v2_activity_circle_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the base class sees the launch values from its first
        // lifecycle call.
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

    public static CircleDetailActivity_.IntentBuilder_ intent(Context context) {
        return new CircleDetailActivity_.IntentBuilder_(context);
    }

    public static CircleDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CircleDetailActivity_.IntentBuilder_(fragment);
    }

    public static CircleDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CircleDetailActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These lookups are not null-checked. Each field is null when the layout lacks its id.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        followButton = ((Button) hasViews.internalFindViewById(R.id.followButton));
        goPost = hasViews.internalFindViewById(R.id.go_post);
        // goPost and followButton get click listeners only when the layout contains them. Each
        // click calls the method of the same name.
        if (this.goPost!= null) {
            this.goPost.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CircleDetailActivity_.this.goPost();
                }
            }
            );
        }
        if (this.followButton!= null) {
            this.followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CircleDetailActivity_.this.followButton();
                }
            }
            );
        }
        // Toolbar setup and onAfterViews run after all views are bound and after the extras were
        // injected in onCreate.
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        // When the intent has no extras at all, every field keeps its current value, which is 0 or
        // null on first creation.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is read only when it is present, so an absent key leaves its field
            // unchanged instead of writing a default. A circleId of 0 can therefore mean either
            // sent as 0 or never sent.
            if (extras_.containsKey(CIRCLE_ID_EXTRA)) {
                this.circleId = extras_.getLong(CIRCLE_ID_EXTRA);
            }
            if (extras_.containsKey(LOGO_EXTRA)) {
                this.logo = extras_.getString(LOGO_EXTRA);
            }
            if (extras_.containsKey(CIRCLE_NAME_EXTRA)) {
                this.circleName = extras_.getString(CIRCLE_NAME_EXTRA);
            }
            if (extras_.containsKey(MEMBER_COUNT_EXTRA)) {
                this.memberCount = extras_.getInt(MEMBER_COUNT_EXTRA);
            }
            if (extras_.containsKey(ARTICLE_COUNT_EXTRA)) {
                this.articleCount = extras_.getInt(ARTICLE_COUNT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Without this second read, the fields would keep the values of the intent the activity
        // started with.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CircleDetailActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CircleDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CircleDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CircleDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment path passes no options, so lastOptions only reaches the
            // platform fragment and Activity paths.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot deliver a result, so it gets a plain start
                        // and requestCode is discarded.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra and returns this builder for chaining. For example,
         * circleId(42L).circleName("x") sets those two fields, while logo and the counts stay
         * unset in the new activity.
         */
        public CircleDetailActivity_.IntentBuilder_ circleId(long circleId) {
            return super.extra(CIRCLE_ID_EXTRA, circleId);
        }

        public CircleDetailActivity_.IntentBuilder_ logo(String logo) {
            return super.extra(LOGO_EXTRA, logo);
        }

        public CircleDetailActivity_.IntentBuilder_ circleName(String circleName) {
            return super.extra(CIRCLE_NAME_EXTRA, circleName);
        }

        /**
         * Both counts are written as int extras and read back with getInt, so the types on the two
         * sides agree.
         */
        public CircleDetailActivity_.IntentBuilder_ memberCount(int memberCount) {
            return super.extra(MEMBER_COUNT_EXTRA, memberCount);
        }

        public CircleDetailActivity_.IntentBuilder_ articleCount(int articleCount) {
            return super.extra(ARTICLE_COUNT_EXTRA, articleCount);
        }
    }

}
