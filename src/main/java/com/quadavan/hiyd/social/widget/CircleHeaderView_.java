/*
 * Concrete CircleHeaderView that inflates the circle header layout into itself and assigns each
 * @ViewById field from it. Each constructor registers this view as a listener on its own
 * OnViewChangedNotifier; onFinishInflate inflates once and fires that notifier, and onViewChanged
 * then looks each child up by id. The build factories create the view and call onFinishInflate
 * directly, which Java callers need because no layout inflater calls it for them. Until that has
 * run, the parent's setters would find null fields.
 */
package com.quadavan.hiyd.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CircleHeaderView_
    extends CircleHeaderView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CircleHeaderView_(Context context) {
        super(context);
        init_();
    }

    public CircleHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CircleHeaderView build(Context context) {
        CircleHeaderView_ instance = new CircleHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guarded so the layout is inflated and the fields bound only once, even if build and a
        // layout inflater both trigger this method.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.social_v2_circle_head, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the children exist.
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in just long enough to register, then the previous one
        // is restored, so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type fails at the caller with a ClassCastException.
        return ((T) findViewById(id));
    }

    /**
     * A convenience builder for creating CircleHeaderView_ instances in either Java
     * and XML layouts.
     */
    public static CircleHeaderView build(Context context, AttributeSet attrs) {
        CircleHeaderView_ instance = new CircleHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        logoImageView = ((ImageView) hasViews.internalFindViewById(R.id.logoImageView));
        nameTextView = ((TextView) hasViews.internalFindViewById(R.id.nameTextView));
        memberTextView = ((TextView) hasViews.internalFindViewById(R.id.memberTextView));
        postCountTextView = ((TextView) hasViews.internalFindViewById(R.id.postCountTextView));
        catalogLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.catalogLayout));
        coverImageView = ((ImageView) hasViews.internalFindViewById(R.id.coverImageView));
        essenceOne = ((TextView) hasViews.internalFindViewById(R.id.essenceOne));
        essenceTwo = ((TextView) hasViews.internalFindViewById(R.id.essenceTwo));
        essenceThree = ((TextView) hasViews.internalFindViewById(R.id.essenceThree));
        masterLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.masterLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
    }

}
