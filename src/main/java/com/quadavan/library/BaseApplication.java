package com.quadavan.library;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.quadavan.library.event.ActivityEvent;
import com.quadavan.library.event.OnForegroundEvent;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

/**
 * Holds the process-wide request identity (the APP_* values every request carries) and tracks
 * whether any activity is started: OnForegroundEvent is posted when the app comes back to the
 * foreground, ActivityEvent when its last activity stops.
 */
public class BaseApplication extends Application {

    public static Application app;

    public static String APP_ID = "hiyd";
    public static String APP_OS = "android";
    public static String APP_CHANNEL = "official";
    public static String APP_VERSION;
    public static String APP_UID;
    public static String APP_TOKEN;
    public static boolean APP_DEBUG;
    public static boolean APP_PRODUCTION;

    private int startedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        APP_VERSION = PackageUtils.getVersion(this);
        APP_DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        APP_PRODUCTION = !APP_DEBUG;
        UIUtils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Only the step from no started activity to one counts as coming back.
                if (startedCount++ == 0) {
                    EventBus.getDefault().post(new OnForegroundEvent());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedCount > 0 && --startedCount == 0) {
                    EventBus.getDefault().post(new ActivityEvent());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public boolean isBackground() {
        return startedCount == 0;
    }
}
