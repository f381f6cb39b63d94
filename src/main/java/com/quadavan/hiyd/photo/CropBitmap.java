/*
 * Holds one bitmap in a static field shared between screens, and can store that bitmap in the
 * device's media store.
 */
package com.quadavan.hiyd.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Hands the picture made on the album or camera screen to the edit screen without passing the
 * pixels through an intent.
 */
public class CropBitmap {

    public static Bitmap bitmap;

    /**
     * Keeps a taken photo in the device album, as a camera does. Nothing is kept when there is no
     * picture.
     */
    public static void saveFile(Context context) {
        if (bitmap == null || bitmap.isRecycled()) return;
        // The title is Hi_ plus the current millis, and the uri returned by insertImage is not
        // used.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Hi_" + System.currentTimeMillis(), null);
    }
}
