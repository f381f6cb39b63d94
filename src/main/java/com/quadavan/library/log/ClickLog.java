package com.quadavan.library.log;

import android.util.Log;

/**
 * Records a user action: the event name and its parameters as a query string. No server call for
 * it is known, so it goes to the device log under the tag "ClickLog".
 */
public class ClickLog {

    public static void e(String event, String params) {
        Log.i("ClickLog", event + "?" + params);
    }
}
