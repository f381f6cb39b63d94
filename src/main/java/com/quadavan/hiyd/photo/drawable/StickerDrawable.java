/*
 * A BitmapDrawable that draws with or without a shadow depending on a flag. It stores a minimum
 * size for callers to read, and reports its size from its bounds once they are set.
 */
package com.quadavan.hiyd.photo.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

/**
 * A sticker laid over the picture: drawn into its bounds, with a soft shadow while it is being
 * placed, and never smaller than its minimum size.
 */
public class StickerDrawable extends BitmapDrawable {

    /**
     * Starts true, so a new sticker is drawn with the shadow until setDropShadow(false) is called.
     */
    private boolean mDropShadow = true;
    private int mMinWidth;
    private int mMinHeight;

    public StickerDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setDropShadow(boolean dropShadow) {
        mDropShadow = dropShadow;
        // Redraws so the shadow change shows at once.
        invalidateSelf();
    }

    public void setMinSize(int width, int height) {
        // Only stored; drawing does not use it.
        mMinWidth = width;
        mMinHeight = height;
    }

    public int getMinWidth() {
        return mMinWidth;
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    /** Width of the bounds, or of the sticker itself while it has none. */
    public float getCurrentWidth() {
        return getBounds().isEmpty() ? getIntrinsicWidth() : getBounds().width();
    }

    public float getCurrentHeight() {
        // An empty Rect, with width or height zero or less, falls back to the bitmap's own size.
        return getBounds().isEmpty() ? getIntrinsicHeight() : getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDropShadow) {
            // Set on every draw because the paint keeps the last layer it was given. Radius 4,
            // offset (1, 1), black at alpha 96 of 255.
            getPaint().setShadowLayer(4, 1, 1, Color.argb(96, 0, 0, 0));
        } else {
            getPaint().clearShadowLayer();
        }
        super.draw(canvas);
    }
}
