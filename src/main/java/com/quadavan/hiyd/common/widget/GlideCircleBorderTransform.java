/*
 * Glide bitmap transformation that circle-crops the image, then strokes a ring borderWidth pixels
 * wide in borderColor along the inside of the circle's edge. equals, hashCode and the disk cache
 * key all depend on the same two values, so Glide reuses a cached result only for the same border.
 */
package com.quadavan.hiyd.common.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops a picture to a circle and rings it with a border of the given width and colour.
 */
public class GlideCircleBorderTransform extends BitmapTransformation {

    private final int borderWidth;
    private final int borderColor;

    public GlideCircleBorderTransform(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (borderWidth <= 0) {
            return circle;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        // A stroke is centred on its path, so the circle is drawn half a border inside the edge to
        // keep the whole ring in the bitmap: a 100 px crop with border 4 gives radius 50 and a
        // path at 48, and the ring covers 46 to 50.
        float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
        new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius - borderWidth / 2f, paint);
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleBorderTransform
                && ((GlideCircleBorderTransform) o).borderWidth == borderWidth
                && ((GlideCircleBorderTransform) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + borderWidth * 17 + borderColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The comma keeps width and colour apart in the key: width 1 with colour 23 and width 12
        // with colour 3 would otherwise both read as 123.
        messageDigest.update((getClass().getName() + borderWidth + "," + borderColor).getBytes(Charset.forName("UTF-8")));
    }
}
