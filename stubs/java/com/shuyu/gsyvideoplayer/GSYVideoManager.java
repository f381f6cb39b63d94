/*
 * Stand-in for GSYVideoPlayer, which no Maven repository serves. A video player is a renderer: this is
 * a plain stand-in that lets the app's code run, own code written from the app's calls, holding only
 * the members the app calls. Nothing is decoded or shown.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/** Nothing plays, so there is nothing to pause or resume; a release drops the ends still to come. */
public class GSYVideoManager {

    /** The stand-in opens no window fullscreen player, so back is never taken here. */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }

    public static void releaseAllVideos() {
        StandardGSYVideoPlayer.MAIN.removeCallbacksAndMessages(null);
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}
