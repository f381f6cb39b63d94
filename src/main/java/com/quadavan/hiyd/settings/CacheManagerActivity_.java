/*
 * Subclasses CacheManagerActivity to provide what its annotations declare. Before super.onCreate
 * it opens the ORMLite helper and builds both DAOs. View binding flows from setContentView through
 * onViewChangedNotifier_ to onViewChanged, which finds the views, sets up the toolbar and then
 * calls onAfterViews. loadData and clearCache are sent to BackgroundExecutor, while notifyAdapter
 * and showCacheSize are posted to the UI thread. The helper is released in onDestroy, and
 * IntentBuilder_ starts the screen from a context, a platform fragment or a support fragment.
 */
package com.quadavan.hiyd.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.training.db.entity.Course;
import com.quadavan.hiyd.training.db.entity.Resource;
import com.quadavan.library.widget.StatefulLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CacheManagerActivity_ extends CacheManagerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ runs, so that
        // registerOnViewChangedListener attaches to it. The previous notifier is restored
        // afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the DAOs exist before any parent lifecycle code can
        // use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which runs onAfterViews and with it the first
        // loadData.
        setContentView(R.layout.settings_activity_cache);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // OpenHelperManager counts references to the helper, so this getHelper must be matched by
        // the releaseHelper call in onDestroy.
        databaseHelper = ((DatabaseHelper) OpenHelperManager.getHelper(this, DatabaseHelper.class));
        try {
            courseDao = new RuntimeExceptionDao<Course, Long>(databaseHelper.getDao(Course.class));
        } catch (SQLException e) {
            // On failure the DAO field is left unset and the error is only logged.
            Log.e("CacheManagerActivity_", "Could not create DAO courseDao", e);
        }
        try {
            resourceDao = new RuntimeExceptionDao<Resource, String>(databaseHelper.getDao(Resource.class));
        } catch (SQLException e) {
            Log.e("CacheManagerActivity_", "Could not create DAO resourceDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies listeners, so views are rebound whichever
        // overload is used.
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

    public static CacheManagerActivity_.IntentBuilder_ intent(Context context) {
        return new CacheManagerActivity_.IntentBuilder_(context);
    }

    public static CacheManagerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CacheManagerActivity_.IntentBuilder_(fragment);
    }

    public static CacheManagerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CacheManagerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Toolbar views are bound together with this screen's own views. setupToolbar runs before
        // onAfterViews so the toolbar is ready first.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        setupToolbar();
        onAfterViews();
    }

    @Override
    void notifyAdapter(final List<Course> list) {
        // Posted with no id and zero delay, so the parent's notifyAdapter runs on the main thread
        // even when called from the background load.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CacheManagerActivity_.super.notifyAdapter(list);
            }

        }
        , 0);
    }

    @Override
    void showCacheSize() {
        // Posted the same way, so the size refresh requested at the end of clearCache reaches the
        // views on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CacheManagerActivity_.super.showCacheSize();
            }

        }
        , 0);
    }

    @Override
    void loadData() {
        // The parent's loadData runs on a background thread. Any throwable is forwarded to the
        // default uncaught exception handler instead of dying silently in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CacheManagerActivity_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void clearCache() {
        // clearCache follows the same pattern, so its directory deletion and Glide cache clearing
        // stay off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CacheManagerActivity_.super.clearCache();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in init_; the field is cleared so the helper is not held
        // after destruction.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }

    /**
     * Records which fragment, if any, created the builder, so a result started from a fragment
     * returns to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CacheManagerActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CacheManagerActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CacheManagerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CacheManagerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context. A plain context cannot receive results, so it simply starts the activity.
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
