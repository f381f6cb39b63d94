/*
 * Stores the chosen flash mode as a string in a private preferences file, read back with auto as
 * the fallback. Every method is static and reopens the same file, so no state is held between
 * calls.
 */
package com.quadavan.hiyd.photo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

/**
 * Remembers the camera settings the user chose, between visits of the camera screen.
 */
public class CameraSettingPreferences {

    private static final String FLASH_MODE = "flash_mode";

    private static SharedPreferences getPreferences(Context context) {
        // Both get and save open the same named file, so what one writes the other reads.
        return context.getSharedPreferences("camera_setting", Context.MODE_PRIVATE);
    }

    /** The flash mode last saved, auto when none was. */
    public static String getCameraFlashMode(Context context) {
        // Any string saved earlier is returned as is, even one the current camera does not
        // support.
        return getPreferences(context).getString(FLASH_MODE, Camera.Parameters.FLASH_MODE_AUTO);
    }

    public static void saveCameraFlashMode(Context context, String flashMode) {
        // apply queues the disk write and returns at once. A read right after still sees the new
        // value, because the in-memory preferences are updated first.
        getPreferences(context).edit().putString(FLASH_MODE, flashMode).apply();
    }
}
