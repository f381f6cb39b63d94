/*
 * Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), whose OpenGL rendering cannot run on a
 * JVM host. Rendering is a renderer's job: this is a plain stand-in, own code written from the app's
 * calls, holding only the members the app calls. No filter is applied.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** The output of a renderer: a copy of its image, unfiltered (null when it has none). */
public class PixelBuffer {

    private GPUImageRenderer renderer;

    /**
     * Size unused: GPUImage renders into an off-screen EGL surface of this width and height.
     */
    public PixelBuffer(int width, int height) {
    }

    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
    }

    /** A new bitmap each call: the caller may recycle it without touching the input. */
    public Bitmap getBitmap() {
        Bitmap image = renderer == null ? null : renderer.getImage();
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void destroy() {
        renderer = null;
    }
}
