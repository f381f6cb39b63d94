/*
 * Completes ModifyUserActivity: it creates userPrefs, binds the view fields and click handlers
 * once a content view is set, and then calls setupToolbar and onAfterViews. uploadImage is moved
 * onto a delayed background task, and IntentBuilder_ starts this activity from a Context, a
 * platform fragment or a support fragment.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModifyUserActivity_
    extends ModifyUserActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; every setContentView fires it so that onViewChanged runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on it, and the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so userPrefs from init_ already exists when
        // onAfterViews reads it.
        setContentView(R.layout.personal_activity_modify_user);
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs = new UserPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies, so the views bind whichever one is used.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ModifyUserActivity_.IntentBuilder_ intent(Context context) {
        return new ModifyUserActivity_.IntentBuilder_(context);
    }

    public static ModifyUserActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ModifyUserActivity_.IntentBuilder_(fragment);
    }

    public static ModifyUserActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ModifyUserActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        this.formLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.form_layout));
        this.nick = ((TextView) hasViews.internalFindViewById(R.id.nick));
        this.gender = ((TextView) hasViews.internalFindViewById(R.id.gender));
        this.intro = ((TextView) hasViews.internalFindViewById(R.id.intro));
        this.city = ((TextView) hasViews.internalFindViewById(R.id.city));
        this.headIv = ((ImageView) hasViews.internalFindViewById(R.id.headIv));
        {
            View view = hasViews.internalFindViewById(R.id.head);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModifyUserActivity_.this.head(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.nick);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModifyUserActivity_.this.nick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.intro);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModifyUserActivity_.this.intro(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.city);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModifyUserActivity_.this.city(view);
                    }

                }
                );
            }
        }
        setupToolbar();
        onAfterViews();
    }

    @Override
    void uploadImage(final String imageFile) {
        // The task has an empty id, a 500 ms delay and an empty serial, so the upload starts half
        // a second later on a worker thread. Any Throwable goes to the default uncaught-exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500L, "") {
            @Override
            public void execute() {
                try {
                    ModifyUserActivity_.super.uploadImage(imageFile);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModifyUserActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ModifyUserActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ModifyUserActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ModifyUserActivity_.class);
            fragmentSupport_ = fragment;
        }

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
