/*
 * Video list player that keeps the parent's constructors and adds a way to append another model to
 * the inherited playlist after construction.
 */
package com.quadavan.hiyd.bb;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.video.ListGSYVideoPlayer;

public class ListBGSYVideoPlayer extends ListGSYVideoPlayer {

    public ListBGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ListBGSYVideoPlayer(Context context) {
        super(context);
    }

    public ListBGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only appends to mUriList; it does not start, reset or reorder playback.
     */
    public void add(GSYVideoModel gsyVideoModel){
        mUriList.add(gsyVideoModel);
    }

}
