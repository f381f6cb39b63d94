/*
 * Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), whose OpenGL rendering cannot run on a
 * JVM host. Rendering is a renderer's job: this is a plain stand-in, own code written from the app's
 * calls, holding only the members the app calls. No filter is applied.
 */
package jp.co.cyberagent.android.gpuimage;

/** A turn of the image, clockwise; the stand-in does not turn it. */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** The rotation of so many degrees: 0, 90, 180 or 270. */
    public static Rotation fromInt(int degrees) {
        switch (degrees) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                // GPUImage throws IllegalStateException here, not IllegalArgumentException.
                throw new IllegalArgumentException(degrees + " is not 0, 90, 180 or 270");
        }
    }
}
