/*
 * Subclass of MissionIndexActivity that binds its views through the AndroidAnnotations notifier
 * API and offers intent builders for starting it. onCreate registers this activity on its own
 * OnViewChangedNotifier and then sets the layout. Each setContentView override fires that
 * notifier, which calls onViewChanged. onViewChanged looks up the inherited view fields, sets up
 * the toolbar and runs doAfterViews. Because every content change runs onViewChanged again, a
 * second setContentView call would build a new presenter and adapter.
 */
package com.quadavan.hiyd.trade.activity;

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

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MissionIndexActivity_
    extends MissionIndexActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The notifier is swapped in only while init_ and super.onCreate run, so listeners registered
     * in that window attach to this activity's notifier. The previous notifier is restored before
     * the layout is set, and setContentView then starts the binding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.trade_activity_gold_index);
    }

    /**
     * Lets the lookups in onViewChanged resolve ids against this activity's own views.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static MissionIndexActivity_.IntentBuilder_ intent(Context context) {
        return new MissionIndexActivity_.IntentBuilder_(context);
    }

    public static MissionIndexActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MissionIndexActivity_.IntentBuilder_(fragment);
    }

    public static MissionIndexActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MissionIndexActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * The fields must be assigned before doAfterViews runs, because it uses recyclerView and
     * ptrFrameLayout directly.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        setupToolbar();
        doAfterViews();
    }

    /**
     * Builds an Intent for MissionIndexActivity_. The fragment constructors take their context
     * from the fragment's activity and keep the fragment so the result goes back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MissionIndexActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MissionIndexActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MissionIndexActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MissionIndexActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks who starts the activity, in this order: the support fragment (which does not pass
         * the launch options), the platform fragment, then an Activity context. A context that is
         * not an Activity cannot receive a result, so it falls back to a plain startActivity and
         * the request code is dropped.
         */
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

    }

}
