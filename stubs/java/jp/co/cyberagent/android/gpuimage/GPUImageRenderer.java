/*
 * Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), whose OpenGL rendering cannot run on a
 * JVM host. Rendering is a renderer's job: this is a plain stand-in, own code written from the app's
 * calls, holding only the members the app calls. No filter is applied.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Holds the image to render; the filter, rotation and scale type have no effect. */
public class GPUImageRenderer {

    private Bitmap image;

    public GPUImageRenderer(GPUImageFilter filter) {
    }

    public void setRotation(Rotation rotation) {
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
    }

    /** The image is kept as it is; the stand-in never recycles it. */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        // GPUImage uploads the bitmap to a texture and recycles it when recycle is true.
        image = bitmap;
    }

    public void deleteImage() {
        image = null;
    }

    Bitmap getImage() {
        return image;
    }
}
