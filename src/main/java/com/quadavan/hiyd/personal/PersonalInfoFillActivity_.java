/*
 * Binds PersonalInfoFillActivity's views and state in the same way as the shape screen's subclass.
 * onCreate makes its notifier current while init_ creates the prefs, registers the listener and
 * restores planJoinId. Setting the layout fires onViewChanged, which fills the text views, ruler
 * wheels, overlay and question views. It then hooks the overlay's clicks to overlay(View) and
 * calls setupToolbar and onAfterViews. getExtInfo is overridden to run the parent's version on the
 * UI thread after a 300 ms delay. The nested builder launches the screen, and
 * MyShapeActivity.modify uses it with request code 400.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.welcome.view.RulerWheel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalInfoFillActivity_
    extends PersonalInfoFillActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Current only during onCreate's init_ and super.onCreate, so the registration in init_ goes
     * to this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers view binding and onAfterViews; everything init_ prepared must already be in
        // place.
        setContentView(R.layout.personal_activity_info_fill);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restores planJoinId before super.onCreate and before binding, so onAfterViews sees the
        // saved value.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the parent sets the layout, so the lookups in onViewChanged find the
        // inflated views.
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

    public static PersonalInfoFillActivity_.IntentBuilder_ intent(Context context) {
        return new PersonalInfoFillActivity_.IntentBuilder_(context);
    }

    public static PersonalInfoFillActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PersonalInfoFillActivity_.IntentBuilder_(fragment);
    }

    public static PersonalInfoFillActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PersonalInfoFillActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields used by setupToolbar and onAfterViews are all assigned before those calls.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        container = ((ViewGroup) hasViews.internalFindViewById(R.id.container));
        ageTv = ((TextView) hasViews.internalFindViewById(R.id.ageTv));
        heightTv = ((TextView) hasViews.internalFindViewById(R.id.heightTv));
        weightTv = ((TextView) hasViews.internalFindViewById(R.id.weightTv));
        bustTv = ((TextView) hasViews.internalFindViewById(R.id.bustTv));
        waistsTv = ((TextView) hasViews.internalFindViewById(R.id.waistsTv));
        iliacTv = ((TextView) hasViews.internalFindViewById(R.id.iliacTv));
        hipsTv = ((TextView) hasViews.internalFindViewById(R.id.hipsTv));
        thighTv = ((TextView) hasViews.internalFindViewById(R.id.thighTv));
        armTv = ((TextView) hasViews.internalFindViewById(R.id.armTv));
        bustRv = ((RulerWheel) hasViews.internalFindViewById(R.id.bustRv));
        waistsRv = ((RulerWheel) hasViews.internalFindViewById(R.id.waistsRv));
        iliacRv = ((RulerWheel) hasViews.internalFindViewById(R.id.iliacRv));
        hipsRv = ((RulerWheel) hasViews.internalFindViewById(R.id.hipsRv));
        thighRv = ((RulerWheel) hasViews.internalFindViewById(R.id.thighRv));
        armRv = ((RulerWheel) hasViews.internalFindViewById(R.id.armRv));
        overlay = ((ViewGroup) hasViews.internalFindViewById(R.id.overlay));
        questionImg = ((ImageView) hasViews.internalFindViewById(R.id.question_img));
        questionDesc = ((TextView) hasViews.internalFindViewById(R.id.question_desc));
        questionImgProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.question_img_progress));
        // The listener is attached only when the layout has an overlay view; otherwise clicks on
        // it have no handler.
        if (overlay!= null) {
            overlay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Forwards each click to the parent's overlay method with the clicked view.
                    PersonalInfoFillActivity_.this.overlay(view);
                }

            });
        }
        setupToolbar();
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a long under "planJoinId", the key restoreSavedInstanceState_ reads.
        outState.putLong("planJoinId", planJoinId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // getLong yields 0 when the bundle lacks the key.
        this.planJoinId = savedInstanceState.getLong("planJoinId");
    }

    /**
     * Every call is deferred: the parent's getExtInfo runs on the UI thread about 300 ms later,
     * not at once.
     */
    @Override
    void getExtInfo() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches the parent's method directly, so it does not
                // loop back into this delayed override.
                PersonalInfoFillActivity_.super.getExtInfo();
            }
        }, 300);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PersonalInfoFillActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PersonalInfoFillActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment so the result is
         * delivered to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PersonalInfoFillActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalInfoFillActivity_.class);
            fragmentSupport = fragment;
        }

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
                            // A context that is not an Activity can only start the screen plainly,
                            // so no result returns and modify's reload cannot fire.
                            context.startActivity(intent, lastOptions);
                        }
                    }
                }
            // The starter is built from the builder's context whichever launch path was taken.
            return new PostActivityStarter(context);
        }

    }

}
