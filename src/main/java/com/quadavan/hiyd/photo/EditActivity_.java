/*
 * Extends EditActivity with AndroidAnnotations wiring. onCreate registers for view-change
 * callbacks and reads the social and shareTo extras. The later setContentView runs onViewChanged,
 * which binds the picture view and both tabs, hooks the three buttons, sets up the toolbar and
 * then runs onAfterViews. IntentBuilder_ starts the screen with those two flags.
 */
package com.quadavan.hiyd.photo;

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
import com.quadavan.hiyd.photo.view.ViewDrawableOverlay;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of EditActivity that reads its extras, sets the layout and binds the picture, the two
 * tabs and the next button.
 */
public final class EditActivity_
    extends EditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared between the builder setters and injectExtras_.
     */
    public final static String SOCIAL_EXTRA = "social";
    public final static String SHARE_TO_EXTRA = "shareTo";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier around init_ and super.onCreate makes the
        // registration land here. The old notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The flags are read before any view exists, so onAfterViews and next() see the caller's
        // choice.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call is what fires onViewChanged, through the override below.
        setContentView(R.layout.photo_activity_edit);
    }

    /**
     * Lets the notifier look up views in this activity's layout.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Notifying after the base call means the new views already exist when the fields are bound.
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

    /**
     * Three ways to start the screen, matching the three builder constructors.
     */
    public static EditActivity_.IntentBuilder_ intent(Context context) {
        return new EditActivity_.IntentBuilder_(context);
    }

    public static EditActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EditActivity_.IntentBuilder_(fragment);
    }

    public static EditActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new EditActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The base-class toolbar views are bound first because setupToolbar at the end needs them.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        image = ((ViewDrawableOverlay) hasViews.internalFindViewById(R.id.image));
        tabFilter = hasViews.internalFindViewById(R.id.tab_filter);
        tabMark = hasViews.internalFindViewById(R.id.tab_mark);
        View view_nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        // Tab clicks go to tabFilter and tabMark, which switch the shown fragment. Any view
        // missing from the layout is skipped.
        if (tabFilter!= null) {
            tabFilter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditActivity_.this.tabFilter();
                }
            }
            );
        }
        if (tabMark!= null) {
            tabMark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditActivity_.this.tabMark();
                }
            }
            );
        }
        // The next button saves the picture and takes the onward route chosen by social and
        // shareTo.
        if (view_nextBtn!= null) {
            view_nextBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditActivity_.this.next();
                }
            }
            );
        }
        setupToolbar();
        // onAfterViews uses image and both tabs, so it runs only after they are bound.
        onAfterViews();
    }

    private void injectExtras_() {
        // Each flag changes only when its key is present; an absent key keeps the default false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOCIAL_EXTRA)) {
                social = extras_.getBoolean(SOCIAL_EXTRA);
            }
            if (extras_.containsKey(SHARE_TO_EXTRA)) {
                shareTo = extras_.getBoolean(SHARE_TO_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads both flags from the new one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor, and startForResult checks them
         * in turn.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditActivity_.class);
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
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * These setters store the flags as boolean extras, which injectExtras_ reads back.
         */
        public EditActivity_.IntentBuilder_ social(boolean social) {
            return super.extra(SOCIAL_EXTRA, social);
        }

        public EditActivity_.IntentBuilder_ shareTo(boolean shareTo) {
            return super.extra(SHARE_TO_EXTRA, shareTo);
        }
    }

}
