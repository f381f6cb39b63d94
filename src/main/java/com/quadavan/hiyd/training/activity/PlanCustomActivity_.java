/*
 * Sets up the custom plan screen on top of PlanCustomActivity. onCreate first makes its own
 * view-change notifier current, then reads the intent extras and any saved state, lets the parent
 * create itself, and finally inflates the layout. Inflating triggers onViewChanged, which looks up
 * the screen's views into parent fields, attaches click handlers to the arrows and the start area,
 * and then calls setupToolbar and onAfterViews. The nested IntentBuilder_ puts id, plan, missionId
 * and isLoop into an Intent and launches the screen from a context, a platform fragment or a
 * support fragment. plan, inMenstruation and canStartGo survive recreation through
 * onSaveInstanceState and restoreSavedInstanceState_.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Plan;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanCustomActivity_ extends PlanCustomActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys. The builder setters and injectExtras_ repeat the same literals, so renaming a
     * key means changing all three places.
     */
    public final static String ID_EXTRA = "id";
    public final static String PLAN_EXTRA = "plan";
    public final static String MISSION_ID_EXTRA = "missionId";
    public final static String IS_LOOP_EXTRA = "isLoop";
    /**
     * Notifier owned by this instance. notifyViewChanged on it reaches only the listeners
     * registered while it was the current notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current lets registerOnViewChangedListener in init_ attach this
        // activity to it. The previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and saved state are read before super.onCreate, so the parent's onCreate already
        // sees id, plan, missionId, isLoop and the restored values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, so onAfterViews runs at the end of onCreate, once
        // the layout exists.
        setContentView(R.layout.training_activity_plan_custom);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged looks up views through this method; an id missing from the layout yields
        // null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Saved state is applied after the extras, so on recreation the saved plan replaces the
        // one from the intent.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so any later content change rebinds every view
        // field and listener and runs setupToolbar and onAfterViews again.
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
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned directly. An id that is absent from the layout leaves its field null
        // without raising an error.
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        root = hasViews.internalFindViewById(R.id.root);
        collapsingToolbar = hasViews.internalFindViewById(R.id.collapsingToolbar);
        name = hasViews.internalFindViewById(R.id.name);
        shortDesc = hasViews.internalFindViewById(R.id.short_desc);
        phase_title_layout = hasViews.internalFindViewById(R.id.phase_title_layout);
        courseTime = hasViews.internalFindViewById(R.id.course_time);
        courseKcal = hasViews.internalFindViewById(R.id.course_kcal);
        courseAvg = hasViews.internalFindViewById(R.id.course_avg);
        backgroundImageView = hasViews.internalFindViewById(R.id.backgroundImageView);
        auntLayout = hasViews.internalFindViewById(R.id.auntLayout);
        auntCheckBox = hasViews.internalFindViewById(R.id.auntCheckBox);
        startText = hasViews.internalFindViewById(R.id.start_text);
        startGo = hasViews.internalFindViewById(R.id.start_go);
        startLayout = hasViews.internalFindViewById(R.id.start_layout);
        viewpager = hasViews.internalFindViewById(R.id.viewpager);
        leftArrow = hasViews.internalFindViewById(R.id.left_arrow);
        rightArrow = hasViews.internalFindViewById(R.id.right_arrow);
        phase_title = hasViews.internalFindViewById(R.id.phase_title);
        {
            // A click listener is attached only when the view exists, and each one forwards to the
            // matching parent handler.
            View viewById = hasViews.internalFindViewById(R.id.left_arrow);
            if (viewById!= null) {
                viewById.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlanCustomActivity_.this.leftArrow();
                    }

                }
                );
            }
        }
        {
            View viewById = hasViews.internalFindViewById(R.id.right_arrow);
            if (viewById!= null) {
                viewById.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PlanCustomActivity_.this.rightArrow();
                    }

                }
                );
            }
        }
        {
            View viewById = hasViews.internalFindViewById(R.id.start_layout);
            if (viewById!= null) {
                viewById.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The start area passes the clicked view on to the parent's startLayout.
                        PlanCustomActivity_.this.startLayout(view);
                    }

                }
                );
            }
        }
        // The toolbar is set up and onAfterViews is called last, after every field and listener is
        // in place.
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        // Only keys present in the extras overwrite a field; any missing key leaves that field's
        // current value unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("id")) {
                id = extras_.getLong("id");
            }
            if (extras_.containsKey("plan")) {
                // plan travels as a Serializable and is cast back to Plan.
                plan = ((Plan) extras_.getSerializable("plan"));
            }
            if (extras_.containsKey("missionId")) {
                missionId = extras_.getLong("missionId");
            }
            if (extras_.containsKey("isLoop")) {
                isLoop = extras_.getBoolean("isLoop");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent reads the extras again, so the fields follow the newest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only these three values are saved. id, missionId and isLoop come back from the intent,
        // because injectExtras_ runs again on recreation.
        savedInstanceState.putSerializable("plan", plan);
        savedInstanceState.putInt("inMenstruation", inMenstruation);
        savedInstanceState.putBoolean("canStartGo", canStartGo);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no bundle, so the fields keep the values taken from the
        // intent.
        if (savedInstanceState == null) {
            return ;
        }
        this.plan = ((Plan) savedInstanceState.getSerializable("plan"));
        // If a key is absent, Bundle returns 0 for inMenstruation and false for canStartGo.
        this.inMenstruation = savedInstanceState.getInt("inMenstruation");
        this.canStartGo = savedInstanceState.getBoolean("canStartGo");
    }

    /**
     * Fluent launcher. The constructor used decides which object starts the activity, and each
     * setter adds one extra.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlanCustomActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, matching the constructor used. Both stay null when the
         * builder starts from a plain Context.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PlanCustomActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlanCustomActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), PlanCustomActivity_.class);
            this.fragmentSupport = fragmentSupport;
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads and returns this
         * builder for chaining.
         */
        public PlanCustomActivity_.IntentBuilder_ id(long id) {
            return ((PlanCustomActivity_.IntentBuilder_) super.extra("id", id));
        }

        public PlanCustomActivity_.IntentBuilder_ plan(Plan plan) {
            return ((PlanCustomActivity_.IntentBuilder_) super.extra("plan", plan));
        }

        public PlanCustomActivity_.IntentBuilder_ missionId(long missionId) {
            return ((PlanCustomActivity_.IntentBuilder_) super.extra("missionId", missionId));
        }

        public PlanCustomActivity_.IntentBuilder_ isLoop(boolean isLoop) {
            return ((PlanCustomActivity_.IntentBuilder_) super.extra("isLoop", isLoop));
        }

    }

}
