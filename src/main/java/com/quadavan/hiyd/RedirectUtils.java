/*
 * A single stateless method: routeUrl checks its input, then picks either the in-app web page or a
 * system intent.
 */
package com.quadavan.hiyd;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavan.hiyd.common.activity.WebActivity_;

/**
 * Opens an address the server hands out (ads, reports, pushes, web pages): a web address in the
 * app's web page, any other address as an intent URI for the screen that handles it.
 */
public class RedirectUtils {

    public static void routeUrl(Context context, String uri) {
        // A null context, or a null or empty address, does nothing.
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            // The prefixes are matched case-sensitively; anything else, including custom schemes,
            // goes through Intent.parseUri.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                WebActivity_.intent(context).url(uri).start();
                return;
            }
            Intent intent = Intent.parseUri(uri, 0);
            // An intent that no installed activity can handle is dropped silently; parse and start
            // failures are caught and only printed.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
