/*
 * Wires views, extras and saved state into CalendarActivity and offers a builder that launches it
 * with an id and a Plan. During onCreate, before super.onCreate, init_ registers this activity for
 * view callbacks, copies the id and plan extras into fields, then restores saved state.
 * setContentView afterwards triggers onViewChanged, which binds the views and the start-layout
 * click, then calls setupToolbar and onAfterViews. onSaveInstanceState and
 * restoreSavedInstanceState_ carry plan, orgItems, items and inMenstruation across recreation
 * under matching keys.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Plan;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarActivity_ extends CalendarActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by injectExtras_ and the builder's id and plan methods; both sides must
     * use the same strings for the values to arrive.
     */
    public static final String ID_EXTRA = "id";
    public static final String PLAN_EXTRA = "plan";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.training_activity_calendar);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Runs after injectExtras_, so on recreation the saved plan replaces the one from the
        // intent.
        restoreSavedInstanceState_(savedInstanceState);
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

    public static CalendarActivity_.IntentBuilder_ intent(Context context) {
        return new CalendarActivity_.IntentBuilder_(context);
    }

    public static CalendarActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CalendarActivity_.IntentBuilder_(fragment);
    }

    public static CalendarActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CalendarActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        root = hasViews.internalFindViewById(R.id.root);
        collapsingToolbar = (CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsingToolbar);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        shortDesc = (TextView) hasViews.internalFindViewById(R.id.short_desc);
        courseTime = (TextView) hasViews.internalFindViewById(R.id.course_time);
        courseKcal = (TextView) hasViews.internalFindViewById(R.id.course_kcal);
        courseAvg = (TextView) hasViews.internalFindViewById(R.id.course_avg);
        backgroundImageView = (ImageView) hasViews.internalFindViewById(R.id.backgroundImageView);
        startText = (TextView) hasViews.internalFindViewById(R.id.start_text);
        startGo = (TextView) hasViews.internalFindViewById(R.id.start_go);
        startLayout = hasViews.internalFindViewById(R.id.start_layout);
        // The click handler is attached only if the layout has a start_layout view.
        if (startLayout != null) {
            startLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the click to CalendarActivity.startLayout with the clicked view.
                    CalendarActivity_.this.startLayout(view);
                }
            });
        }
        setupToolbar();
        // onAfterViews runs last, once every field above and the toolbar are set up.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is set only when its key is present, so a missing extra leaves the
            // current value in place.
            if (extras_.containsKey(ID_EXTRA)) {
                // Example: a launch through intent(context).id(7) stores 7 in id here.
                id = extras_.getLong(ID_EXTRA);
            }
            if (extras_.containsKey(PLAN_EXTRA)) {
                plan = (Plan)extras_.getSerializable(PLAN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads its extras into id and plan, keeping the old values for
        // keys the new intent lacks.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match those read in restoreSavedInstanceState_; plan is stored as a
        // Serializable, as in the launch extra.
        savedInstanceState.putSerializable("plan", plan);
        savedInstanceState.putSerializable("orgItems", orgItems);
        savedInstanceState.putSerializable("items", items);
        savedInstanceState.putInt("inMenstruation", inMenstruation);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no saved state, so only the extras apply.
        if (savedInstanceState == null) {
            return ;
        }
        plan = (Plan) savedInstanceState.getSerializable("plan");
        // Restored through raw ArrayList casts, so element types are not checked here.
        orgItems = (ArrayList) savedInstanceState.getSerializable("orgItems");
        items = (ArrayList) savedInstanceState.getSerializable("items");
        // getInt yields 0 if the key is absent, though onSaveInstanceState always writes it.
        inMenstruation = savedInstanceState.getInt("inMenstruation");
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<CalendarActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CalendarActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CalendarActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CalendarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in order: support fragment, platform fragment, Activity context;
            // any other context uses startActivity, where requestCode has no effect.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context),intent,requestCode,lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored as a long extra under ID_EXTRA and read back by injectExtras_ with getLong.
         */
        public CalendarActivity_.IntentBuilder_ id(long id) {
            return super.extra(ID_EXTRA, id);
        }

        /**
         * Stored through the Serializable extra overload and cast back to Plan in injectExtras_.
         */
        public CalendarActivity_.IntentBuilder_ plan(Plan plan) {
            return super.extra(PLAN_EXTRA, plan);
        }

    }

}
