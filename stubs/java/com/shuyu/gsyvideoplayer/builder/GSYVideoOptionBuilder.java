/*
 * Stand-in for GSYVideoPlayer, which no Maven repository serves. A video player is a renderer: this is
 * a plain stand-in that lets the app's code run, own code written from the app's calls, holding only
 * the members the app calls. Nothing is decoded or shown.
 */
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/** Collects the url and callback and sets a player up with them; the playing options have no effect. */
public class GSYVideoOptionBuilder {

    private String url;
    private boolean cacheWithPlay;
    private GSYSampleCallBack callBack;

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setLooping(boolean looping) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public GSYVideoOptionBuilder setPlayTag(String playTag) {
        return this;
    }

    public GSYVideoOptionBuilder setPlayPosition(int playPosition) {
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        // The title is always empty here; the library passes the one set with setVideoTitle.
        player.setUp(url, cacheWithPlay, "");
        player.setVideoAllCallBack(callBack);
    }
}
