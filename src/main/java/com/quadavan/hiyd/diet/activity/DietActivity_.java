/*
 * Subclass of DietActivity that binds its views, reads the diet index from the launching intent
 * and restores the saved food response before handing control to the parent's setupToolbar and
 * onAfterViews. In onCreate it makes its own OnViewChangedNotifier the current one while init_ and
 * super.onCreate run, so this activity registers as a listener on that notifier; afterwards the
 * earlier notifier is put back. Each setContentView overload then fires notifyViewChanged, which
 * calls onViewChanged to look up the views and start the parent's setup. IntentBuilder_ builds an
 * intent for this class carrying dietIndex and starts it from a context, a platform fragment or a
 * support fragment.
 */
package com.quadavan.hiyd.diet.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.hiyd.diet.view.BannerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DietActivity_
    extends DietActivity
    implements HasViews, OnViewChangedListener
{

    public final static String DIET_INDEX_EXTRA = "dietIndex";
    /**
     * Notifier owned by this activity; listeners registered while it is the current notifier get
     * their view-change callbacks from it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, kept so it can be restored
        // once super.onCreate returns; registration in init_ only targets onViewChangedNotifier_
        // inside this window.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so dietIndex and response already hold injected or restored
        // values while the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which triggers onViewChanged and therefore
        // the view binding and onAfterViews.
        setContentView(R.layout.diet_activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // At this point the current notifier is onViewChangedNotifier_, so this is where the
        // activity is added as its listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super.setContentView, so the new layout's views can be found by id
        // in onViewChanged.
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

    public static DietActivity_.IntentBuilder_ intent(Context context) {
        return new DietActivity_.IntentBuilder_(context);
    }

    public static DietActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DietActivity_.IntentBuilder_(fragment);
    }

    public static DietActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new DietActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills inherited view fields from the layout just set; any id missing from the layout
        // leaves its field null.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        bannerView = ((BannerView) hasViews.internalFindViewById(R.id.bannerView));
        radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tabs));
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.container));
        // setupToolbar runs before onAfterViews, after toolbar and customTitleName have been
        // assigned above.
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no dietIndex key, dietIndex keeps whatever value it already had.
        if (extras_!= null) {
            if (extras_.containsKey(DIET_INDEX_EXTRA)) {
                dietIndex = extras_.getInt(DIET_INDEX_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras whenever the intent is replaced, so dietIndex follows a new intent that
        // carries the key.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Key must match the one read in restoreSavedInstanceState_.
        savedInstanceState.putSerializable("response", response);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle on first launch leaves response as it is.
        if (savedInstanceState == null) {
            return ;
        }
        // Yields null when the bundle has no "response" entry.
        response = ((GetFoodsResponse) savedInstanceState.getSerializable("response"));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DietActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; both stay null for the
         * Context constructor.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, DietActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DietActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DietActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order: support fragment first, then platform fragment, then an Activity
            // context; any other context starts the activity without a result.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so requestCode is dropped here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public DietActivity_.IntentBuilder_ dietIndex(int dietIndex) {
            // Stored under DIET_INDEX_EXTRA, the key injectExtras_ reads back.
            return super.extra(DIET_INDEX_EXTRA, dietIndex);
        }

    }

}
