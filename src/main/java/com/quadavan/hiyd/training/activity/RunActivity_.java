/*
 * Extends RunActivity to bind its views, click handlers, tracking object and "vx"/"vy" intent
 * extras, and to move three UI-update calls onto the main thread. onCreate makes this activity's
 * notifier current, registers for view changes, gets the tracking object and reads the extras, all
 * before the superclass onCreate runs, then inflates the layout. Each setContentView variant fires
 * onViewChanged, which looks up the view fields, attaches the click handlers and then calls
 * setupToolbar and onAfterViews. The nested IntentBuilder_ puts vx and vy into an intent and
 * starts the activity from a context, a platform fragment or a support fragment.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.amap.api.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.Tracking_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RunActivity_
    extends RunActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; it is current only while init_ registers the listener, and it fires
     * on every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String VX_EXTRA = "vx";
    public final static String VY_EXTRA = "vy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current for the registerOnViewChangedListener call in init_ to
        // attach to it; the previous notifier is put back after the superclass onCreate so it is
        // left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Because init_ comes first, tracking, vx and vy are already set when RunActivity's
        // onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the overridden setContentView, so the view fields are bound and the
        // listeners attached as a result of this call.
        setContentView(R.layout.training_activity_run);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The lookup used by onViewChanged; Activity.findViewById returns null when the id is not
        // in the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Obtained before any view is bound, so code running after binding can rely on it being
        // set.
        tracking = Tracking_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the super call so onViewChanged sees the new hierarchy; a
        // second setContentView call binds every field again and attaches fresh listeners.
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
     * For example, intent(ctx).vx(3).vy(5) builds an intent whose extras hold "vx"=3 and "vy"=5,
     * which injectExtras_ then copies into the fields.
     */
    public static RunActivity_.IntentBuilder_ intent(Context context) {
        return new RunActivity_.IntentBuilder_(context);
    }

    public static RunActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RunActivity_.IntentBuilder_(fragment);
    }

    public static RunActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new RunActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout uses these widget types; a different type under the same id
        // throws ClassCastException, while an id the layout lacks leaves the field null.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        cover = hasViews.internalFindViewById(R.id.cover);
        content = hasViews.internalFindViewById(R.id.content);
        countdown = ((TextView) hasViews.internalFindViewById(R.id.countdown));
        bottomSheet = hasViews.internalFindViewById(R.id.bottom_sheet);
        dataLayout = hasViews.internalFindViewById(R.id.dataLayout);
        bottom = hasViews.internalFindViewById(R.id.bottom);
        distance = ((TextView) hasViews.internalFindViewById(R.id.distance));
        pace = ((TextView) hasViews.internalFindViewById(R.id.pace));
        duration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        calorie = ((TextView) hasViews.internalFindViewById(R.id.calorie));
        distance1 = ((TextView) hasViews.internalFindViewById(R.id.distance1));
        duration1 = ((TextView) hasViews.internalFindViewById(R.id.duration1));
        pauseBtn = hasViews.internalFindViewById(R.id.pause_btn);
        continueBtn = hasViews.internalFindViewById(R.id.continue_btn);
        stopBtn = hasViews.internalFindViewById(R.id.stop_btn);
        lock = hasViews.internalFindViewById(R.id.lock);
        broadcast = ((ImageView) hasViews.internalFindViewById(R.id.broadcast));
        gps = ((TextView) hasViews.internalFindViewById(R.id.gps));
        gpsTips = ((TextView) hasViews.internalFindViewById(R.id.gpsTips));
        info = hasViews.internalFindViewById(R.id.info);
        distanceTotal = ((TextView) hasViews.internalFindViewById(R.id.distance_total));
        startRun = hasViews.internalFindViewById(R.id.start_run);
        map = ((MapView) hasViews.internalFindViewById(R.id.map));
        // Kept as a local because this view is needed only to attach its click handler.
        View view_history = hasViews.internalFindViewById(R.id.history);
        // Each null check makes a handler optional: a layout without that id gets no listener
        // instead of a NullPointerException.
        if (startRun!= null) {
            startRun.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    // Only startRun receives the clicked view; every other handler calls a method
                    // with no arguments.
                    RunActivity_.this.startRun(view);
                }

            }
            );
        }
        if (view_history!= null) {
            view_history.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    RunActivity_.this.history();
                }

            }
            );
        }
        if (lock!= null) {
            lock.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    RunActivity_.this.lock();
                }

            }
            );
        }
        if (pauseBtn!= null) {
            pauseBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    RunActivity_.this.pauseBtn();
                }

            }
            );
        }
        if (continueBtn!= null) {
            continueBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    RunActivity_.this.continueBtn();
                }

            }
            );
        }
        if (broadcast!= null) {
            broadcast.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    RunActivity_.this.broadcast();
                }

            }
            );
        }
        if (stopBtn!= null) {
            stopBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    RunActivity_.this.stopBtn();
                }

            }
            );
        }
        // These run last, after every field is bound and every listener is attached, so both may
        // use any view found above.
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        // A key that is absent leaves its field at its earlier value rather than resetting it to
        // 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(VX_EXTRA)) {
                // Bundle.getInt returns 0 when the value stored under the key is not an int.
                vx = extras_.getInt(VX_EXTRA);
            }
            if (extras_.containsKey(VY_EXTRA)) {
                vy = extras_.getInt(VY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again whenever the intent is replaced, so vx and vy follow the new
        // intent, but only for the keys it carries.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void updateDataUI(final float totalDistance, final long totalTime, final int satellites) {
        // The arguments are final so the Runnable can capture them; the superclass body runs on
        // the UI thread after zero delay, which lets callers on other threads use this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RunActivity_.super.updateDataUI(totalDistance, totalTime, satellites);
            }

        }
        , 0L);
    }

    @Override
    void updateMap() {
        // Same as updateDataUI: the superclass body runs on the UI thread through UiThreadExecutor
        // with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RunActivity_.super.updateMap();
            }

        }
        , 0L);
    }

    @Override
    void animationCountDown(final int step) {
        // step is captured so the superclass countdown runs on the UI thread with the value given
        // at the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RunActivity_.super.animationCountDown(step);
            }

        }
        , 0L);
    }

    /**
     * Holds at most one fragment, set by its constructor; startForResult uses that fragment to
     * choose how the intent is launched.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RunActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RunActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so the
            // result goes back to it.
            super(fragment.getActivity(), RunActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RunActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then an Activity
            // context, so that the launcher receives onActivityResult. A non-Activity context
            // falls back to startActivity, which drops requestCode, so no result is returned.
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
            // Wraps the context so the caller can chain more steps after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under the key that injectExtras_ reads back into vx; vy below does the
         * same for its own key.
         */
        public RunActivity_.IntentBuilder_ vx(int vx) {
            return super.extra(VX_EXTRA, vx);
        }

        public RunActivity_.IntentBuilder_ vy(int vy) {
            return super.extra(VY_EXTRA, vy);
        }

    }

}
