/*
 * Extends CropActivity with AndroidAnnotations wiring. onCreate registers the activity for
 * view-change callbacks and reads the uri extra. The later setContentView then fires
 * onViewChanged, which looks up the views, hooks the done button, sets up the toolbar and finally
 * calls onAfterViews. IntentBuilder_ lets callers start the crop screen with the uri extra from a
 * context or from either kind of fragment.
 */
package com.quadavan.hiyd.photo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.view.CropImageViewLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of CropActivity that reads the uri extra, sets the layout and binds the crop area and
 * the done button.
 */
public final class CropActivity_
    extends CropActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's uri() and by injectExtras_, so both sides must use this
     * constant.
     */
    public final static String URI_EXTRA = "uri";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ must land on this activity's notifier, so it is swapped in
        // around init_ and super.onCreate. The previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read here, before any view exists, so uri is already set when onAfterViews
        // uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.photo_activity_crop);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies after the base call, so lookups find the views just
     * inflated.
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
     * Entry points for starting the screen; pair them with uri(...) and then start or
     * startForResult.
     */
    public static CropActivity_.IntentBuilder_ intent(Context context) {
        return new CropActivity_.IntentBuilder_(context);
    }

    public static CropActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CropActivity_.IntentBuilder_(fragment);
    }

    public static CropActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CropActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These toolbar fields belong to the base class and must be bound before setupToolbar runs
        // below.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        cropLayout = ((CropImageViewLayout) hasViews.internalFindViewById(R.id.crop_layout));
        View view_nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        // A layout without nextBtn leaves the button unbound instead of failing.
        if (view_nextBtn!= null) {
            view_nextBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CropActivity_.this.nextBtn(view);
                }
            }
            );
        }
        // onAfterViews comes last, once every field it touches is bound.
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        // Missing extras or a missing uri key leave uri unchanged, which on first creation means
        // null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(URI_EXTRA)) {
                uri = extras_.getParcelable(URI_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, so uri follows the new intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CropActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CropActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CropActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CropActivity_.class);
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
         * Puts the uri under URI_EXTRA, where injectExtras_ reads it.
         */
        public CropActivity_.IntentBuilder_ uri(Uri uri) {
            return super.extra(URI_EXTRA, uri);
        }
    }

}
