/*
 * Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), whose OpenGL rendering cannot run on a
 * JVM host. Rendering is a renderer's job: this is a plain stand-in, own code written from the app's
 * calls, holding only the members the app calls. No filter is applied.
 */
package jp.co.cyberagent.android.gpuimage;

/** A filter; with no OpenGL its shaders are not run and it leaves the image as it is. */
public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "";

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    public void destroy() {
        // GPUImage first deletes the GL program; here only the hook runs.
        onDestroy();
    }

    public void onDestroy() {
    }
}
