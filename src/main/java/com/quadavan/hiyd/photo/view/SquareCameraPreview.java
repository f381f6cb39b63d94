/*
 * Surface for the camera preview that turns each finished tap into a fresh auto-focus request. The
 * owner supplies the camera and sets the ready flag once the preview runs. Until both are in
 * place, touches are swallowed and nothing happens.
 */
package com.quadavan.hiyd.photo.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The camera preview surface. Once the preview runs, a tap asks the camera to focus again.
 */
public class SquareCameraPreview extends SurfaceView {

    private Camera mCamera;
    private boolean mIsFocusReady;

    public SquareCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void setIsFocusReady(boolean isFocusReady) {
        mIsFocusReady = isFocusReady;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on lift only, so a tap asks for focus once, not on every move.
        if (event.getAction() == MotionEvent.ACTION_UP && mIsFocusReady && mCamera != null) {
            try {
                // Stops any focus still in progress before starting a new one. With a null
                // callback, the result is not reported back.
                mCamera.cancelAutoFocus();
                mCamera.autoFocus(null);
            } catch (RuntimeException e) {
                // the camera refuses to focus while it takes a picture
            }
        }
        // Always consumes the event, including when the camera is missing or not ready.
        return true;
    }
}
