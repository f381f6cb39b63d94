/*
 * Reads this app's PackageInfo afresh on every call and exposes its version name and code. Null
 * and 0 stand for a package the manager cannot find.
 */
package com.quadavan.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This app's own version, as the PackageManager reports it.
 */
public class PackageUtils {

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersion(Context context) {
        PackageInfo info = info(context);
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        // Only the int versionCode field of PackageInfo is read here.
        return info == null ? 0 : info.versionCode;
    }
}
