/*
 * Adds view binding to GenderActivity and a builder that starts it. onCreate makes its own
 * notifier current, registers itself through init_, runs the parent onCreate, restores the earlier
 * notifier and then inflates the gender layout. Each setContentView call afterwards notifies that
 * notifier, which calls onViewChanged to look up the toolbar, title, radio group and two labels.
 * IntentBuilder sends an intent for this class from a fragment, an activity or any other context.
 */
package com.quadavan.hiyd.welcome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of GenderActivity that binds its views once a content view is set, then runs setupToolbar
 * and setupGenderGroup.
 */
public final class GenderActivity_ extends GenderActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier_ = new OnViewChangedNotifier();

    public GenderActivity_()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The static current notifier is swapped so that registerOnViewChangedListener in init_
        // attaches this activity to viewNotifier_; restoring must come after init_, or the
        // listener would land on the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored, and the overridden setContentView
        // notifies viewNotifier_, so the views are bound here rather than during super.onCreate.
        setContentView(R.layout.welcome_activity_gender);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Delegates to Activity.findViewById with an unchecked generic result, so a wrong target
        // type fails only at the caller's cast.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so every layout change re-binds the fields and
        // reruns setupToolbar and setupGenderGroup.
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry point for building the launch intent, used in the form intent(context) followed
     * by a start call.
     */
    public static IntentBuilder intent(Context context)
    {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below SDK 5 the back key is mapped to onBackPressed by hand; repeated key
        // events are ignored.
        if (android.os.Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        toolbar = (Toolbar)hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (TextView)hasViews.internalFindViewById(R.id.custom_title_name);
        genderGroup = (RadioGroup)hasViews.internalFindViewById(R.id.gender);
        femaleView = (TextView)hasViews.internalFindViewById(R.id.genderLabel2);
        maleView = (TextView)hasViews.internalFindViewById(R.id.genderLabel1);
        // Fields are assigned before setupToolbar and setupGenderGroup so both can use them; a
        // missing id leaves its field null.
        setupToolbar();
        setupGenderGroup();
    }


    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private androidx.fragment.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context)
        {
            super(context, com.quadavan.hiyd.welcome.GenderActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Targets are tried in a fixed order: support fragment, platform fragment, activity
            // context, then plain context, and the first match starts the activity.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else
            if (fragment != null) {
                // The overload that takes the options Bundle exists from SDK 16 onward; older
                // releases drop lastOptions.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                // ActivityCompat forwards lastOptions on releases that support them, so the caller
                // gets a result callback for requestCode.
                androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                context.startActivity(intent, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }
}
