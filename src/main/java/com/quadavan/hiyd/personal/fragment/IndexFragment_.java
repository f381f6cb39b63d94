/*
 * Binds views, creates preferences and saves state for IndexFragment. onCreate installs this
 * instance's notifier while init_ creates UserPrefs_, registers for view changes and restores
 * followCount. onCreateView inflates personal_fragment_index when the parent returns no view, and
 * onViewCreated triggers onViewChanged, which finds each view by id, routes clicks to the parent's
 * action methods and then calls onAfterViews. onDestroyView drops every view reference, and
 * FragmentBuilder_ creates instances carrying arguments.
 */
package com.quadavan.hiyd.personal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.NonMotionViewPager;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexFragment_ extends IndexFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate; onViewCreated notifies them once the view
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public IndexFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier; the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public  <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when the
        // parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.personal_fragment_index, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Each view field set in onViewChanged is cleared here, so no destroyed view is kept by
        // the fragment.
        contentView_ = null;
        toolbar = null;
        customTitleName = null;
        headIv = null;
        nick = null;
        location = null;
        userid = null;
        social = null;
        follow = null;
        fans = null;
        appBarLayout = null;
        collapsingToolbar = null;
        unread = null;
        tabLayout = null;
        viewpager = null;
        ptrFrameLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Preferences need the activity context, so they are created in onCreate rather than in
        // the constructor.
        userPrefs = new UserPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restore happens before super.onCreate, so followCount is set before any parent code
        // runs.
        restoreSavedInstanceState_(savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View fields are null until this point; binding and onAfterViews happen here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IndexFragment_.FragmentBuilder_ builder() {
        return new IndexFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the layout lacks the id; click wiring below checks for
        // null, but onAfterViews does not.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        headIv = ((ImageView) hasViews.internalFindViewById(R.id.headIv));
        nick = ((TextView) hasViews.internalFindViewById(R.id.nick));
        location = ((TextView) hasViews.internalFindViewById(R.id.location));
        userid = ((TextView) hasViews.internalFindViewById(R.id.userid));
        social = ((TextView) hasViews.internalFindViewById(R.id.social));
        follow = ((TextView) hasViews.internalFindViewById(R.id.follow));
        fans = ((TextView) hasViews.internalFindViewById(R.id.fans));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        collapsingToolbar = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsingToolbar));
        unread = ((TextView) hasViews.internalFindViewById(R.id.unread));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        viewpager = ((NonMotionViewPager) hasViews.internalFindViewById(R.id.viewpager));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        // The message and setting views are looked up only to attach click handlers and are not
        // stored.
        View view_message = hasViews.internalFindViewById(R.id.message);
        View view_setting = hasViews.internalFindViewById(R.id.setting);
        if (follow!= null) {
            follow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.follow();
                }

            });
        }
        if (fans!= null) {
            fans.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.fans();
                }

            });
        }
        if (social!= null) {
            social.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.social();
                }

            });
        }
        if (view_message!= null) {
            view_message.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.message(view);
                }

            });
        }
        if (view_setting!= null) {
            view_setting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.setting(view);
                }

            });
        }
        // Both the avatar and the nickname open the profile editor.
        if (headIv!= null) {
            headIv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.modifyUser(view);
                }

            });
        }
        if (nick!= null) {
            nick.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.modifyUser(view);
                }

            });
        }
        // Runs last, after every view is bound and every click handler attached.
        onAfterViews();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only followCount is saved; the profile counts are refetched after recreation.
        outState.putLong("followCount", followCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // getLong yields 0 when the key is absent.
        followCount = savedInstanceState.getLong("followCount");
    }

    /**
     * Creates IndexFragment_ instances and hands them the arguments gathered by FragmentBuilder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<IndexFragment_.FragmentBuilder_, IndexFragment>
    {


        @Override
        public IndexFragment build() {
            IndexFragment_ fragment_ = new IndexFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
