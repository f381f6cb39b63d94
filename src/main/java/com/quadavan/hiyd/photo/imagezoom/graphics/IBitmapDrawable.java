/*
 * Lets callers obtain the Bitmap behind a drawable through one getter.
 */
package com.quadavan.hiyd.photo.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
    Bitmap getBitmap();
}
