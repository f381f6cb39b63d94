/*
 * Derives a stable per-device id and a UUID-form token from it. The token is computed once and
 * cached in a public static field, and setting that field to null makes the next call derive it
 * again.
 */
package com.quadavan.library.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identifies this device to the server: uniqueId from ANDROID_ID (or, where the system gives
 * none, from the build fingerprint), deviceToken derived from it and kept in token until a
 * logout clears it.
 */
public class DeviceUtils {

    public static String token;

    public static String uniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            // nameUUIDFromBytes is MD5-based, so the same fingerprint always gives the same id,
            // and String.valueOf turns a null fingerprint into the text null instead of throwing.
            // Removing the dashes leaves 32 hex digits, of which 16 are kept.
            id = UUID.nameUUIDFromBytes(String.valueOf(Build.FINGERPRINT).getBytes()).toString().replace("-", "").substring(0, 16);
        }
        return id;
    }

    public static String deviceToken(Context context) {
        if (token == null) {
            // This is a name-based UUID of the id, so one device always yields the same token;
            // getBytes uses the platform charset.
            token = UUID.nameUUIDFromBytes(uniqueId(context).getBytes()).toString();
        }
        return token;
    }
}
