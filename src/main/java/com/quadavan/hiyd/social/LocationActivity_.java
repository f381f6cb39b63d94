/*
 * Extends LocationActivity to bind its views, save and restore its search state, and build intents
 * that launch it. In onCreate a private notifier is swapped in so that the listener registration
 * and state restore in init_ target this instance. Only then does the base onCreate run, after
 * which the prior notifier is put back. Setting the layout fires that notifier, and onViewChanged
 * binds four views before running setupToolbar and onAfterViews. IntentBuilder_ starts the
 * activity from a Context or from either kind of Fragment.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationActivity_
    extends LocationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance, so view-change events from setContentView reach only listeners
     * registered while it was the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ registers on whichever notifier is current, so
        // this swap must come first; restoring state here also lets the base onCreate see the
        // saved fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored, but the override below notifies
        // onViewChangedNotifier_ directly, so view binding still fires.
        setContentView(R.layout.social_activity_location);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a layout view of the wrong type fails with ClassCastException
        // at the assignment in onViewChanged rather than here.
        T view = ((T) findViewById(id));
        return view;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views are rebound and setupToolbar and
        // onAfterViews rerun each time content is replaced.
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

    public static LocationActivity_.IntentBuilder_ intent(Context context) {
        return new LocationActivity_.IntentBuilder_(context);
    }

    public static LocationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LocationActivity_.IntentBuilder_(fragment);
    }

    public static LocationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LocationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in the current layout or the field is left null.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        setupToolbar();
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys here must match those read in restoreSavedInstanceState_; renaming one on only one
        // side silently loses that value.
        savedInstanceState.putDouble("latitude", latitude);
        savedInstanceState.putDouble("longitude", longitude);
        {
            savedInstanceState.putParcelableArrayList("items", items);
        }
        {
            savedInstanceState.putParcelableArrayList("tips", tips);
        }
        savedInstanceState.putString("cityCode", cityCode);
        savedInstanceState.putString("searchKeyWord", searchKeyWord);
        savedInstanceState.putInt("searchPage", searchPage);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A null bundle means a fresh start, so fields keep their declared initial values; on
            // restore, a missing key yields 0.0, 0 or null from Bundle.
            return ;
        }
        latitude = savedInstanceState.getDouble("latitude");
        longitude = savedInstanceState.getDouble("longitude");
        items = savedInstanceState.getParcelableArrayList("items");
        tips = savedInstanceState.getParcelableArrayList("tips");
        cityCode = savedInstanceState.getString("cityCode");
        searchKeyWord = savedInstanceState.getString("searchKeyWord");
        searchPage = savedInstanceState.getInt("searchPage");
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LocationActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LocationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, used for the intent and for
            // the returned PostActivityStarter.
            super(fragment.getActivity(), LocationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LocationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the starter in order: support fragment, platform fragment, Activity context;
            // the first non-null fragment wins, so results return to that fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so requestCode is dropped
                        // and the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
