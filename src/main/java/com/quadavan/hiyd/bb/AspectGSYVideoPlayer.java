/*
 * A GSY standard video player that inflates the app's own player layout and, outside fullscreen,
 * forces its height to 16:9 of its measured width. When inflated in fullscreen, it calls
 * setType(-1) on the AspectRatioFrameLayout with id container.
 */
package com.quadavan.hiyd.bb;

import android.content.Context;
import android.util.AttributeSet;

import com.quadavan.hiyd.R;
import com.quadavan.library.widget.AspectRatioFrameLayout;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class AspectGSYVideoPlayer extends StandardGSYVideoPlayer {
    public AspectGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public AspectGSYVideoPlayer(Context context) {
        super(context);
    }

    public AspectGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // The parent player inflates this layout, and initInflate below expects it to hold a view
        // with id container.
        return R.layout.video_layout_standard;
    }

    // Outside fullscreen the player keeps a 16:9 aspect ratio based on its width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the measured width is known, and only the height is replaced. For
        // example, a width of 1080 gives Math.round(607.5) = 608.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        if (!isIfCurrentIsFullscreen()){
            setMeasuredDimension(w, Math.round(w * 9f / 16f));
        }
    }


    int w;
    int h;
    AspectRatioFrameLayout layout;
    @Override
    protected void initInflate(Context context) {
        super.initInflate(context);
        // The lookup comes after super.initInflate, so the inflated views already exist here.
        layout = findViewById(R.id.container);
        if (isIfCurrentIsFullscreen()){
            layout.setType(-1);
        }
    }
}
