/*
 * Base of the photo filters: hands the given fragment shader, with the library's pass-through
 * vertex shader, to GPUImageFilter. It keeps one bitmap slot per extra texture and recycles those
 * bitmaps when the filter is destroyed.
 */
package com.quadavan.hiyd.photo.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A photo filter: a fragment shader over the picture, with as many lookup pictures as the shader
 * samples besides it (inputImageTexture2 onwards, in the order of bitmaps).
 */
public class InstaFilter extends GPUImageFilter {

    protected final String fragmentShader;
    protected final Bitmap[] bitmaps;

    public InstaFilter(String fragmentShader, int textures) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.fragmentShader = fragmentShader;
        // Slots start null; a subclass that passes 0 gets an empty array, so onDestroy has nothing
        // to free.
        this.bitmaps = new Bitmap[textures];
    }

    /** Frees the lookup pictures. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < bitmaps.length; i++) {
            // The checks let onDestroy run on empty slots or on bitmaps already recycled
            // elsewhere.
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                bitmaps[i].recycle();
            }
            // Slots are cleared after freeing, so a second destroy skips them and the bitmaps are
            // no longer held.
            bitmaps[i] = null;
        }
    }
}
