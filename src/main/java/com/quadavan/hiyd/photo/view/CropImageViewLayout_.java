/*
 * Binds the layout's three child views by id once inflation finishes, then runs init, and moves
 * adjust onto the UI thread. The constructor registers this object as the listener of its own
 * OnViewChangedNotifier. onFinishInflate fires that notifier once, and it calls onViewChanged to
 * assign editImageView, mVideoView and mode before init uses them.
 */
package com.quadavan.hiyd.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CropImageViewLayout_
    extends CropImageViewLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second notification when onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CropImageViewLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For instances created in code, calls onFinishInflate directly so the views get bound.
     */
    public static CropImageViewLayout build(Context context, AttributeSet attrs) {
        CropImageViewLayout_ instance = new CropImageViewLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this object's notifier so that registration targets it, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editImageView = (EditImageView) hasViews.internalFindViewById(R.id.edit_image_view);
        mVideoView = (TextureVideoView) hasViews.internalFindViewById(R.id.video_view);
        mode = hasViews.internalFindViewById(R.id.mode);
        init();
    }

    @Override
    void adjust() {
        // Queued for the UI thread with no delay instead of running inline.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CropImageViewLayout_.super.adjust();
            }
        }, 0L);
    }

}
