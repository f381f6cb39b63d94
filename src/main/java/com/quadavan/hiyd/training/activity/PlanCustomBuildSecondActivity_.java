/*
 * Adds view binding, intent extras and saved state to PlanCustomBuildSecondActivity. In onCreate
 * it reads the isLoop extra and restores options, and only then sets the layout. Setting the
 * layout fires onViewChanged, which binds the view fields and the back click, then calls
 * setupToolbar and bindData, so bindData always sees the mode and the views in place.
 * IntentBuilder_ starts the screen from a context or either kind of fragment, carrying the isLoop
 * flag under IS_LOOP_EXTRA.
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

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.PlanAllOptions;
import com.quadavan.hiyd.training.view.BubbleView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanCustomBuildSecondActivity_
    extends PlanCustomBuildSecondActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The callers' builder and injectExtras_ both use this key, so the two stay in step.
     */
    public static final String IS_LOOP_EXTRA = "isLoop";
    /**
     * Each instance owns its own notifier, and setContentView notifies it so onViewChanged runs
     * after each new layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ registers with whichever notifier is current, so
        // this one has to be installed first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so isLoop and options are set before any later step can read
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back, so listeners registered elsewhere do not end up on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged and, through it, bindData and the first
        // options request.
        setContentView(R.layout.training_activity_plan_custom_build_second);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so replacing the layout binds the fields again and
        // calls bindData again.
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
     * Callers chain isLoop on the builder before starting; without it the extra is absent and
     * isLoop keeps its default false.
     */
    public static PlanCustomBuildSecondActivity_.IntentBuilder_ intent(Context context) {
        return new PlanCustomBuildSecondActivity_.IntentBuilder_(context);
    }

    public static PlanCustomBuildSecondActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PlanCustomBuildSecondActivity_.IntentBuilder_(fragment);
    }

    public static PlanCustomBuildSecondActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PlanCustomBuildSecondActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout gives a null field here; only the back button is checked
        // for null.
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        baseLayout = hasViews.internalFindViewById(R.id.base_layout);
        loopTips = hasViews.internalFindViewById(R.id.loop_tips);
        baseLevel = (RadioGroup) hasViews.internalFindViewById(R.id.base_level);
        baseTips = (TextView) hasViews.internalFindViewById(R.id.base_tips);
        bubbleView = (BubbleView) hasViews.internalFindViewById(R.id.bubbleView);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlanCustomBuildSecondActivity_.this.back();
                }

            });
        }
        // The toolbar is set up before bindData, which sets the title text.
        setupToolbar();
        bindData();
    }

    /**
     * Called from init_ and again from setIntent, so a new intent can change the mode.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Without the key, isLoop keeps its current value instead of being reset.
            if (extras_.containsKey(IS_LOOP_EXTRA)) {
                isLoop = extras_.getBoolean(IS_LOOP_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only the field is updated here; the views and options already loaded are not rebuilt.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the loaded options as a Serializable under "options", for
        // restoreSavedInstanceState_ to read back.
        outState.putSerializable("options", options);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // The restored options hold until requestOptions replaces them with the response.
        options = ((PlanAllOptions) savedInstanceState.getSerializable("options"));
    }

    /**
     * Adds the isLoop extra to the builder and picks the right starter for a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlanCustomBuildSecondActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PlanCustomBuildSecondActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlanCustomBuildSecondActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PlanCustomBuildSecondActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Prefers the support fragment, then the framework fragment, so the result returns to the
         * fragment that asked for it.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // An Activity context gets the result through ActivityCompat.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity can only start the screen, so
                        // requestCode is dropped and no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under IS_LOOP_EXTRA, which injectExtras_ reads when the activity is
         * created.
         */
        public PlanCustomBuildSecondActivity_.IntentBuilder_ isLoop(boolean isLoop) {
            return super.extra(IS_LOOP_EXTRA, isLoop);
        }

    }
}
