/*
 * Stand-in for GSYVideoPlayer, which no Maven repository serves. A video player is a renderer: this is
 * a plain stand-in that lets the app's code run, own code written from the app's calls, holding only
 * the members the app calls. Nothing is decoded or shown.
 */
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {

    /** There is no native player to log: accepted and kept nowhere. */
    public static void setLogLevel(int logLevel) {
    }
}
