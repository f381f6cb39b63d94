/*
 * Stand-in for GSYVideoPlayer, which no Maven repository serves. A video player is a renderer: this is
 * a plain stand-in that lets the app's code run, own code written from the app's calls, holding only
 * the members the app calls. Nothing is decoded or shown.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.model.GSYVideoModel;

import java.util.ArrayList;
import java.util.List;

/** A player with a play list: when a clip ends the next one plays; the end of the last is reported. */
public class ListGSYVideoPlayer extends StandardGSYVideoPlayer {

    protected List<GSYVideoModel> mUriList = new ArrayList<>();
    private int position;

    public ListGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ListGSYVideoPlayer(Context context) {
        super(context);
    }

    public ListGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAutoCompletion() {
        if (position + 1 < mUriList.size()) {
            GSYVideoModel next = mUriList.get(++position);
            // Caching is forced on for each next clip; the library reuses the caching choice given
            // to setUp.
            setUp(next.getUrl(), true, next.getTitle());
            startPlayLogic();
        } else {
            super.onAutoCompletion();
        }
    }
}
