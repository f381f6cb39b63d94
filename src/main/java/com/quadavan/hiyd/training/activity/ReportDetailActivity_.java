/*
 * Concrete subclass of ReportDetailActivity that reads the id extra, binds the view fields, wires
 * the close button and provides an intent builder that can set the id. Extras are read in init_
 * before super.onCreate. Setting the layout at the end of onCreate triggers onViewChanged, which
 * binds the views and calls onAfterViews, so the id is present when the request is sent. setIntent
 * reads the extras again.
 */
package com.quadavan.hiyd.training.activity;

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
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportDetailActivity_ extends ReportDetailActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra key shared by the builder's id method and injectExtras_.
     */
    public static final String ID_EXTRA = "id";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current around init_ and super.onCreate so the listener
        // registered in init_ lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.training_activity_report_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras must be read here, before the layout triggers onAfterViews, because the request
        // is built from id.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the parent call, so the views can be found.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the target type must match the view in the layout.
        return (T) findViewById(id);
    }

    public static ReportDetailActivity_.IntentBuilder_ intent(Context context) {
        return new ReportDetailActivity_.IntentBuilder_(context);
    }

    public static ReportDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ReportDetailActivity_.IntentBuilder_(fragment);
    }

    public static ReportDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ReportDetailActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        avatarIv = (ImageView) hasViews.internalFindViewById(R.id.avatarIv);
        nickTv = (TextView) hasViews.internalFindViewById(R.id.nickTv);
        levelIv = (ImageView) hasViews.internalFindViewById(R.id.levelIv);
        titleTv = (TextView) hasViews.internalFindViewById(R.id.titleTv);
        countTv = (TextView) hasViews.internalFindViewById(R.id.countTv);
        costTimeTv = (TextView) hasViews.internalFindViewById(R.id.costTimeTv);
        calorieSpendTv = (TextView) hasViews.internalFindViewById(R.id.calorieSpendTv);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        statefulLayout = (StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout);

        View closeView;
        // The close button is looked up like the other views; if there is no such view, no
        // listener is set.
        closeView = hasViews.internalFindViewById(R.id.closeIv);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeIv();
                }
            });
        }

        // Runs last, so every field above is bound before the request is built.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras or without the key, id keeps its earlier value, which is null on a fresh
        // instance.
        if (extras_ != null) {
            if (extras_.containsKey(ID_EXTRA)) {
                id = extras_.getString(ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the id when a new intent replaces the current one. onAfterViews is not run
        // again here, so no new request follows from this call alone.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ReportDetailActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ReportDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), ReportDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ReportDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launches from the support fragment first, then the platform fragment, then an
            // Activity context. A context that is not an Activity falls back to startActivity,
            // where no result is delivered.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

        public ReportDetailActivity_.IntentBuilder_ id(String id) {
            // Stores the id under ID_EXTRA, the same key injectExtras_ reads back.
            return super.extra(ID_EXTRA, id);
        }

    }

}
