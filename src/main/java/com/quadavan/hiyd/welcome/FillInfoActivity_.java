/*
 * Subclass that wires FillInfoActivity to its layout through AndroidAnnotations helpers. onCreate
 * injects intent extras and restores saved fields, then setContentView fires the notifier, whose
 * callback onViewChanged binds every view and runs the ruler, toolbar and gender setup. It also
 * keeps the base activity's numeric fields across recreation, routes updateFatValue through the UI
 * thread executor, and provides an intent builder for starting the screen.
 */
package com.quadavan.hiyd.welcome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.welcome.view.ArrowView;
import com.quadavan.hiyd.welcome.view.RulerWheel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FillInfoActivity_ extends FillInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration made in init_ must land in this instance's notifier. So this notifier
        // is swapped in for init_ and super.onCreate, and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, so views are bound only after extras and
        // saved state are already in place.
        setContentView(R.layout.welcome_activity_fill_info);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // onViewChanged uses this to look views up in this activity.
        return findViewById(id);
    }

    /**
     * Registers onViewChanged, then loads extras and saved fields. It runs before super.onCreate
     * and before any view exists.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies listeners, so views are bound again whenever the
        // content is replaced.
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

    public static FillInfoActivity_.IntentBuilder_ intent(Context context) {
        return new FillInfoActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press calls onBackPressed here only on platform versions below 5. The key
        // goes on to the superclass in every case.
        if ((Build.VERSION.SDK_INT<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All views are bound before the setup calls, because setupRulers reads the rulers, value
        // labels, arrow and fat list.
        arrowView = ((ArrowView) hasViews.internalFindViewById(R.id.arrow));
        weightRuler = ((RulerWheel) hasViews.internalFindViewById(R.id.weightRulerView));
        ageRuler = ((RulerWheel) hasViews.internalFindViewById(R.id.ageRulerView));
        fatRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.fatRecyclerView));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        heightValueView = ((TextView) hasViews.internalFindViewById(R.id.heightValue));
        heightRuler = ((RulerWheel) hasViews.internalFindViewById(R.id.heightRulerView));
        ageValueView = ((TextView) hasViews.internalFindViewById(R.id.ageValue));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        fatValueView = ((TextView) hasViews.internalFindViewById(R.id.fatValue));
        weightValueView = ((TextView) hasViews.internalFindViewById(R.id.weightValue));
        genderGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.gender));
        // setupGenderListener runs after setupRulers. The layout listener added in setupRulers
        // applies defaultGender later, so it sees the value set there.
        setupRulers();
        setupToolbar();
        setupGenderListener();
    }

    private void injectExtras_() {
        // With no extras, or a missing key, fillInfoMode and verifyCodePassed keep their defaults
        // of 0 and false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("fillInfo")) {
                fillInfoMode = extras_.getInt("fillInfo");
            }
            if (extras_.containsKey("vCode")) {
                verifyCodePassed = extras_.getBoolean("vCode");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so a replacement intent updates the mode and the verify flag.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the seven ints the base activity works with, including the current fat value, the
        // avatar width and the column width.
        outState.putInt("fatMax", fatMax);
        outState.putInt("fat", fat);
        outState.putInt("defaultFav", defaultFav);
        outState.putInt("columnViewWidth", columnViewWidth);
        outState.putInt("resWidth", resWidth);
        outState.putInt("fatMin", fatMin);
        outState.putInt("defaultGender", defaultGender);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Skipped on a fresh start. A key absent from the bundle reads as 0.
            fatMax = savedInstanceState.getInt("fatMax");
            fat = savedInstanceState.getInt("fat");
            defaultFav = savedInstanceState.getInt("defaultFav");
            columnViewWidth = savedInstanceState.getInt("columnViewWidth");
            resWidth = savedInstanceState.getInt("resWidth");
            fatMin = savedInstanceState.getInt("fatMin");
            defaultGender = savedInstanceState.getInt("defaultGender");
        }
    }

    @Override
    public void updateFatValue(final int value) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Hands the base implementation to UiThreadExecutor with no delay, matching the
                // @UiThread annotation on the overridden method.
                FillInfoActivity_.super.updateFatValue(value);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FillInfoActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, FillInfoActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the support fragment first, then the platform fragment, then an Activity
            // context. A plain Context can only start the activity, so the request code is not
            // used in that case.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The options bundle is passed only on API 16 and up.
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
