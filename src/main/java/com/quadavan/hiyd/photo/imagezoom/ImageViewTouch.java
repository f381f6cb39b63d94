/*
 * Shows the picture scaled to fit and centred, and hands out copies of its image matrix. Callers
 * can map picture coordinates into the view without changing what is shown.
 */
package com.quadavan.hiyd.photo.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture being edited, shown whole and centred in the view.
 */
public class ImageViewTouch extends ImageView {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * A copy of the matrix that takes picture coordinates to view coordinates.
     */
    public Matrix getImageViewMatrix() {
        // HighlightView maps sticker frames and reads the scale through this copy; changing the
        // copy does not move the picture.
        return new Matrix(getImageMatrix());
    }
}
