/*
 * Stand-in for GSYVideoPlayer, which no Maven repository serves. A video player is a renderer: this is
 * a plain stand-in that lets the app's code run, own code written from the app's calls, holding only
 * the members the app calls. Nothing is decoded or shown.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/** There is no fullscreen player to turn to, so the screen's orientation is left as it is. */
public class OrientationUtils {

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
    }

    public void setEnable(boolean enable) {
    }

    public void resolveByClick() {
    }

    public void backToProtVideo() {
    }

    public void releaseListener() {
    }
}
