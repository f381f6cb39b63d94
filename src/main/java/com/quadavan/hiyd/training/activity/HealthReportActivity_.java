/*
 * Concrete subclass that wires HealthReportActivity to its layout, extras and saved state.
 * onCreate registers it with its own OnViewChangedNotifier, reads the currentItem extra and
 * restores items, and only then calls setContentView. Each setContentView overload notifies
 * listeners, and onViewChanged looks up the views, sets up the toolbar and calls onAfterViews, so
 * view setup happens inside onCreate. IntentBuilder_ starts the activity with the currentItem
 * extra from a context, a framework fragment or a support fragment.
 */
package com.quadavan.hiyd.training.activity;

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

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.HealthReportMyList;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HealthReportActivity_ extends HealthReportActivity implements HasViews, OnViewChangedListener {


    /**
     * Per-instance notifier; listeners registered during init_ go here and are told when the
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static final String CURRENT_ITEM_EXTRA = "currentItem";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this instance's one, so the registration in init_
        // lands here; it is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so currentItem and items are in place before any later step
        // reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged and with it onAfterViews, so chart setup finishes
        // before onResume.
        setContentView(R.layout.training_activity_health_report);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the view fields are bound again whichever way the content is
        // set.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All views are assigned before setupToolbar and onAfterViews run, since both use these
        // fields.
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        chart = (LineChart) hasViews.internalFindViewById(R.id.chart);
        statefulLayout = (StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout);
        scoreType = (RadioGroup) hasViews.internalFindViewById(R.id.score_type);
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        // currentItem is changed only when the extra is present; otherwise it keeps its current
        // value.
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey(CURRENT_ITEM_EXTRA)) {
                currentItem = extras.getInt(CURRENT_ITEM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the loaded report list under "items" so a recreated activity gets it back in
        // restoreSavedInstanceState_.
        savedInstanceState.putSerializable("items", items);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no saved state, and items stays null until getChartData fills it.
        if (savedInstanceState == null) {
            return;
        }
        items = (ArrayList<HealthReportMyList.Item>) savedInstanceState.getSerializable("items");
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, HealthReportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), HealthReportActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), HealthReportActivity_.class);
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
         * Index of the score type radio button to check when the chart is shown.
         */
        public IntentBuilder_ currentItem(int currentItem) {
            return super.extra(CURRENT_ITEM_EXTRA, currentItem);
        }
    }
}
