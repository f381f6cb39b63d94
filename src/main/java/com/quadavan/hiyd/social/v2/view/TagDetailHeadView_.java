/*
 * Concrete TagDetailHeadView that inflates its layout into itself and fills the @ViewById fields
 * from it. Each constructor registers the instance with its own OnViewChangedNotifier;
 * onFinishInflate then inflates the layout once and fires that notifier, which calls onViewChanged
 * to look up each child by id. Java callers should use build, which runs onFinishInflate itself
 * because no layout inflater calls it in that case.
 */
package com.quadavan.hiyd.social.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TagDetailHeadView_
    extends TagDetailHeadView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TagDetailHeadView_(Context context) {
        super(context);
        init_();
    }

    public TagDetailHeadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TagDetailHeadView build(Context context) {
        TagDetailHeadView_ instance = new TagDetailHeadView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice when both build and a layout
        // inflater call this method.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.social_v2_head_tag_detail, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only for the registration call and the previous one is
        // restored, so registration lands on this instance's notifier without disturbing another
        // view under construction.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * A convenience builder for creating TagDetailHeadView_ instances in either Java
     * and XML layouts.
     */
    public static TagDetailHeadView build(Context context, AttributeSet attrs) {
        TagDetailHeadView_ instance = new TagDetailHeadView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves the matching field null.
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        nameTextView = ((TextView) hasViews.internalFindViewById(R.id.nameTextView));
        followCountTextView = ((TextView) hasViews.internalFindViewById(R.id.followCountTextView));
        contentTextView = ((TextView) hasViews.internalFindViewById(R.id.contentTextView));
        followTextView = ((TextView) hasViews.internalFindViewById(R.id.followTextView));
    }

}
