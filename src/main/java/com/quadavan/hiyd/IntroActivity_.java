/*
 * Wires IntroActivity through AndroidAnnotations API classes. onCreate installs its own
 * OnViewChangedNotifier, creates the prefs, reads the logout extra and restores type.
 * setContentView then binds the view fields, attaches the go listener and calls setupToolbar and
 * afterViews, in that order. As a result afterViews always sees filled fields. The nested
 * IntentBuilder_ builds the launch intent from a Context or from either Fragment type, and can set
 * the logout extra.
 */
package com.quadavan.hiyd;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.personal.prefs.LoginPrefs_;
import com.quadavan.hiyd.training.view.CustomVideoView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntroActivity_ extends IntroActivity
    implements HasViews, OnViewChangedListener
{

    public final static String LOGOUT_EXTRA = "logout";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the global notifier and returns the previous one. init_ has to run
        // between the two swaps so that registerOnViewChangedListener attaches this listener to
        // onViewChangedNotifier_; restoring the previous notifier afterwards keeps other screens'
        // registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so loginPrefs_, the logout extra and type are already set when the
        // base onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call sets off notifyViewChanged, then onViewChanged, then afterViews, so all of
        // afterViews runs inside onCreate.
        setContentView(R.layout.activity_intro);
    }

    /**
     * The cast is unchecked; a wrong T fails with ClassCastException where the result is assigned.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        loginPrefs_ = new LoginPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fullscreen flag is set before any content view exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        injectExtras_();
        // Only type is restored; logout always comes from the current intent.
        restoreSavedInstanceState_(savedInstanceState);
        onAfterInject();
    }

    /**
     * Every setContentView overload notifies, so setting content again rebinds the views and runs
     * afterViews again, including the agreement check.
     */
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids leave the matching field null; afterViews then dereferences them, so the
        // layout must contain each of these ids.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        sns = ((ViewGroup) hasViews.internalFindViewById(R.id.sns));
        sns_wechat = hasViews.internalFindViewById(R.id.sns_wechat);
        sns_qq = hasViews.internalFindViewById(R.id.sns_qq);
        sns_weico = hasViews.internalFindViewById(R.id.sns_weico);
        videoView = ((CustomVideoView) hasViews.internalFindViewById(R.id.video_view));
        go = ((TextView) hasViews.internalFindViewById(R.id.go));
        phone = hasViews.internalFindViewById(R.id.phone);
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        label = ((ViewGroup) hasViews.internalFindViewById(R.id.label));
        // The go view is looked up again only to attach the click listener, which is skipped if
        // the view is absent.
        View view_go = hasViews.internalFindViewById(R.id.go);
        if (view_go!= null) {
            view_go.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IntroActivity_.this.go();
                }
            }
            );
        }
        // The toolbar is set up before afterViews changes visibility and text.
        setupToolbar();
        afterViews();
    }

    /**
     * logout changes only when the key is present; otherwise it keeps its earlier value, false by
     * default.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("logout")) {
                this.logout = ((boolean) extras_.getBoolean("logout"));
            }
        }
    }

    /**
     * A new intent updates logout but does not rerun afterViews, so the video or background choice
     * stays until the views are bound again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only type survives recreation; it is read back by restoreSavedInstanceState_.
        savedInstanceState.putInt("type", this.type);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on first creation, so type stays 0 until afterViews parses the prefs.
        if (savedInstanceState == null) {
            return ;
        }
        this.type = ((int) savedInstanceState.getInt("type"));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IntroActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), IntroActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), IntroActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * Chooses where to start from: support fragment first, then platform fragment, then an
         * Activity context. Any other context falls back to startActivity, and no result is
         * delivered.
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

        /**
         * Sets the "logout" extra that injectExtras_ reads when the screen starts.
         */
        public IntentBuilder_ logout(boolean logout) {
            return super.extra("logout", logout);
        }

    }

}
