/*
 * Starts a circular reveal centred at x, y on the view on API 21 (Lollipop) and later; on older
 * releases the call does nothing.
 */
package com.quadavan.hiyd.common.animation;

import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public class ViewAnimationUtilsCompat {

    /**
     * Builds and starts the reveal on Lollipop and later.
     */
    public static void createCircularReveal(View view, int x , int y, float startRadius, float endRadius){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius).start();
        }
    }
}
