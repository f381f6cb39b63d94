/*
 * Stand-in for GSYVideoPlayer, which no Maven repository serves. A video player is a renderer: this is
 * a plain stand-in that lets the app's code run, own code written from the app's calls, holding only
 * the members the app calls. Nothing is decoded or shown.
 */
package com.shuyu.gsyvideoplayer.model;

/** An entry of a player's play list: a video url and its title. */
public class GSYVideoModel {

    private final String url;
    private final String title;

    public GSYVideoModel(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
