/*
 * Stand-in for GSYVideoPlayer, which no Maven repository serves. A video player is a renderer: this is
 * a plain stand-in that lets the app's code run, own code written from the app's calls, holding only
 * the members the app calls. Nothing is decoded or shown.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    /** Nothing is shown, so no picture is scaled: accepted and kept nowhere. */
    public static void setScreenScaleRatio(float screenScaleRatio) {
    }
}
