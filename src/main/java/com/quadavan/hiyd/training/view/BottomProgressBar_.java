/*
 * Fills the view from a layout resource and binds the inner progress bar through
 * AndroidAnnotations view-change notification. The constructor registers this view as a listener
 * on its own notifier. onFinishInflate inflates the layout once and notifies, which calls
 * onViewChanged to assign progressBar. build does the same for views created in code.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomProgressBar_
    extends BottomProgressBar
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BottomProgressBar_(Context context, AttributeSet attrs) {
        super(context,attrs);
        init_();
    }

    public static BottomProgressBar build(Context context, AttributeSet attrs) {
        BottomProgressBar_ view = new BottomProgressBar_(context, attrs);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops build's explicit call and a later framework call from inflating the
        // layout twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.training_layout_video_bottom_progress, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only while registering, then restores the previous one so
        // other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
    }

}
