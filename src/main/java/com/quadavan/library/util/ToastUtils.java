/*
 * Shows short toasts with the application context, posting to the main thread when called from any
 * other thread; show is an alias of showToast.
 */
package com.quadavan.library.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quadavan.library.BaseApplication;

/**
 * Short toasts on the application context; callable from any thread.
 */
public class ToastUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(final String message) {
        // On the main thread the toast is shown at once. Other threads go through the main-looper
        // handler, because toasts need a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.app, message, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.app, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(String message) {
        showToast(message);
    }
}
