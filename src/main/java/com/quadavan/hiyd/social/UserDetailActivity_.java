/*
 * Subclass that wires UserDetailActivity's annotated members. During onCreate it creates the
 * preferences, registers itself for view changes, reads intent extras and restores saved state, in
 * that order. When the content view is set, onViewChanged binds each view field, attaches the
 * follow, fans and follow-button click handlers, and then calls setupToolbar and onAfterViews.
 * setIntent re-reads the extras. IntentBuilder_ builds the launching Intent from a Context, a
 * platform fragment or a support fragment.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.ToolbarLayout;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.model.UserBean;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserDetailActivity_
    extends UserDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the intent extras and the saved state. targetUid is saved under the
     * same key it arrives with.
     */
    public static final String TARGET_UID_EXTRA = "targetUid";
    public static final String USER_BEAN_EXTRA = "userBean";
    public static final String USER_NAME_EXTRA = "userName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ and super.onCreate run, this activity's notifier is installed, so listeners
        // registered then, including this activity, attach to it. The previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires notifyViewChanged, which leads to
        // onViewChanged and then onAfterViews. Because of this order, view code runs only once the
        // layout exists.
        setContentView(R.layout.social_activity_user_detail);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Saved state is restored after the extras, so a restored targetUid and followCount override
     * the values that came with the intent.
     */
    private void init_(Bundle savedInstanceState) {
        userPrefs_ = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies the listener, so views are rebound whenever the
        // content is replaced.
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

    public static UserDetailActivity_.IntentBuilder_ intent(Context context) {
        return new UserDetailActivity_.IntentBuilder_(context);
    }

    public static UserDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new UserDetailActivity_.IntentBuilder_(fragment);
    }

    public static UserDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new UserDetailActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Lookups return null for ids missing from the layout, and click listeners are attached only
     * to views that exist. setupToolbar runs before onAfterViews, which then uses toolbar and
     * customTitleName.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((androidx.appcompat.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        collapsingToolbar = ((ToolbarLayout) hasViews.internalFindViewById(R.id.collapsing_toolbar));
        nick = ((TextView) hasViews.internalFindViewById(R.id.nick));
        location = ((TextView) hasViews.internalFindViewById(R.id.location));
        userid = ((TextView) hasViews.internalFindViewById(R.id.userid));
        follow = ((TextView) hasViews.internalFindViewById(R.id.follow));
        fans = ((TextView) hasViews.internalFindViewById(R.id.fans));
        headIv = ((ImageView) hasViews.internalFindViewById(R.id.headIv));
        trainedCalories = ((TextView) hasViews.internalFindViewById(R.id.trainedCalories));
        trainedTimesCount = ((TextView) hasViews.internalFindViewById(R.id.trainedTimesCount));
        trainedTotalDays = ((TextView) hasViews.internalFindViewById(R.id.trainedTotalDays));
        trainedTotalTime = ((TextView) hasViews.internalFindViewById(R.id.trainedTotalTime));
        followButton = ((TextView) hasViews.internalFindViewById(R.id.followButton));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        {
            // The follow count view is also the tap target that opens the follow list.
            View view = hasViews.internalFindViewById(R.id.follow);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UserDetailActivity_.this.follow();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.fans);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UserDetailActivity_.this.fans();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.followButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UserDetailActivity_.this.followButton();
                    }

                });
            }
        }
        setupToolbar();
        onAfterViews();
    }

    /**
     * Only keys present are copied. An absent key leaves its field unchanged; for example,
     * targetUid stays 0 when neither an extra nor saved state supplies it.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(USER_BEAN_EXTRA)) {
                userBean = ((UserBean) extras_.getSerializable(USER_BEAN_EXTRA));
            }
            if (extras_.containsKey(USER_NAME_EXTRA)) {
                userName = extras_.getString(USER_NAME_EXTRA);
            }
            if (extras_.containsKey(TARGET_UID_EXTRA)) {
                targetUid = extras_.getLong(TARGET_UID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras replaces the fields for a new intent, but onAfterViews does not
        // run again here.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(TARGET_UID_EXTRA, targetUid);
        outState.putLong("followCount", followCount);
    }

    /**
     * On first launch the bundle is null, so the extra values stay. getLong yields 0 for any
     * missing key.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        targetUid = savedInstanceState.getLong(TARGET_UID_EXTRA);
        followCount = savedInstanceState.getLong("followCount");
    }

    /**
     * Stores a fragment when one is given, so startForResult can start the activity from that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserDetailActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), UserDetailActivity_.class);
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

        /**
         * These typed setters store values under the same keys that injectExtras_ reads.
         */
        public UserDetailActivity_.IntentBuilder_ userBean(UserBean userBean) {
            return super.extra(USER_BEAN_EXTRA, userBean);
        }

        public UserDetailActivity_.IntentBuilder_ userName(String userName) {
            return super.extra(USER_NAME_EXTRA, userName);
        }

        public UserDetailActivity_.IntentBuilder_ targetUid(long targetUid) {
            return super.extra(TARGET_UID_EXTRA, targetUid);
        }

    }

}
