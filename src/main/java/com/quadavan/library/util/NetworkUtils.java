/*
 * Answers connectivity questions from a fresh read of the active network on each call, through the
 * application's ConnectivityManager. A missing manager, no active network or a network not yet
 * connected all count as offline.
 */
package com.quadavan.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadavan.library.BaseApplication;

/**
 * The state of the active network, as the ConnectivityManager reports it.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager becomes a null NetworkInfo, which every caller reads as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Because isConnected is checked first, a Wi-Fi network that is still connecting does not
        // count.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "mobile" or another connected type's name in lower case; "none" when offline.
     */
    public static String getType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // String.valueOf turns a null type name into the text null instead of throwing; for
        // example, an Ethernet connection yields ethernet.
        return String.valueOf(info.getTypeName()).toLowerCase();
    }
}
