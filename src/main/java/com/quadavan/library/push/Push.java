/*
 * Controls a push service through intents and keeps its settings in the private "PUSH" shared
 * preferences. init stores the app id and server and turns pushing on. start and stop send start
 * or stop intents that carry the stored app id. Before init runs, getAppId returns null, so that
 * extra is null.
 */
package com.quadavan.library.push;

import android.content.Context;
import android.content.Intent;

import com.quadavan.library.util.DeviceUtils;

public class Push {
    public static boolean DEBUG = true;
    public static final String PREF = "PUSH";

    public static void start(Context context) {
        // When no flag has been saved, the enable flag reads as true, so start sends the intent
        // even before init.
        if (isEnable(context)) {
            Intent intent = new Intent("com.iojia.push.PushService.start");
            intent.putExtra("appId", getAppId(context));
            context.startService(intent);
        }
    }
    /**
     * Saves persist as the enable flag first, so start(context, false) disables pushing and sends
     * no intent.
     */
    public static void start(Context context, boolean persist) {
        setEnable(context,persist);
        if (isEnable(context)) {
            Intent intent = new Intent("com.iojia.push.PushService.start");
            intent.putExtra("appId", getAppId(context));
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        stop(context, false);
    }

    public static void stop(Context context, boolean persist) {
        // Without persist the flag is left unchanged, so a later start(context) starts the service
        // again.
        if (persist) {
            setEnable(context, false);
        }
        Intent intent = new Intent("com.iojia.push.PushService.stop");
        intent.putExtra("appId", getAppId(context));
        context.startService(intent);
    }


    public static void init(Context context, String appId, String server) {
        if (context == null) return;
        // commit() writes synchronously before setEnable, which does its own separate commit.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putString("appId", appId)
                .putString("server", server)
                .commit();
        setEnable(context, true);
    }

    public static void setPushId(Context context, String pushId) {
        if (context == null) return;
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putString("push_id", pushId)
                .commit();
    }

    /**
     * The fallback DeviceUtils.uniqueId is evaluated on every call, even when a push id is stored,
     * and it is not saved.
     */
    public static String getPushId(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString("push_id", DeviceUtils.uniqueId(context));
    }

    public static String getAppId(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString("appId", null);
    }

    public static String getServer(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString("server", "ws://push.example");
    }

    public static boolean isEnable(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getBoolean("enable",true);
    }

    public static void setEnable(Context context, boolean enable) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putBoolean("enable", enable)
                .commit();
    }
}
