/*
 * Adds AndroidAnnotations wiring to DetailHeaderView. Each constructor registers this view as a
 * listener on its own notifier. The first onFinishInflate inflates the header layout into the view
 * and fires that notifier, so onViewChanged binds the text fields and attaches the description
 * click handlers. The build factories construct an instance and call onFinishInflate themselves,
 * because a view created in code does not get that callback from an inflater.
 */
package com.quadavan.hiyd.bb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailHeaderView_
    extends DetailHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate and never cleared, so the layout is inflated at most once
     * per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DetailHeaderView_(Context context) {
        super(context);
        init_();
    }

    public DetailHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DetailHeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public DetailHeaderView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Prefer build over the bare constructor when creating the view in code. Without the
     * onFinishInflate call, the layout is not inflated and the fields stay null.
     */
    public static DetailHeaderView build(Context context) {
        DetailHeaderView_ instance_ = new DetailHeaderView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated with this view as its parent, so its children become children
            // of this view and findViewById can reach them.
            inflate(getContext(), R.layout.bb_view_detail_header, this);
            // The notifier fires only after the children exist, so onViewChanged finds them by id.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super.onFinishInflate runs on every call, including calls where inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier only around registration binds the view to its own
        // notifier. The previous notifier is left current for any other code.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Same as build(Context), but the attributes are passed to the constructor.
     */
    public static DetailHeaderView build(Context context, AttributeSet attrs) {
        DetailHeaderView_ instance_ = new DetailHeaderView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static DetailHeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        DetailHeaderView_ instance_ = new DetailHeaderView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static DetailHeaderView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        DetailHeaderView_ instance_ = new DetailHeaderView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field whose id is absent from the layout stays null, and it gets no click listener
        // below.
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        level = ((TextView) hasViews.internalFindViewById(R.id.level));
        equipment = ((TextView) hasViews.internalFindViewById(R.id.equipment));
        body_part = ((TextView) hasViews.internalFindViewById(R.id.body_part));
        short_desc = ((TextView) hasViews.internalFindViewById(R.id.short_desc));
        short_desc_more = ((TextView) hasViews.internalFindViewById(R.id.short_desc_more));
        duration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        fire = ((TextView) hasViews.internalFindViewById(R.id.fire));
        avg = ((TextView) hasViews.internalFindViewById(R.id.avg));
        duration_desc = ((TextView) hasViews.internalFindViewById(R.id.duration_desc));
        joinCnt = ((TextView) hasViews.internalFindViewById(R.id.join_cnt));
        // Tapping the more link expands the description, and tapping the description collapses it
        // back to two lines.
        if (short_desc_more != null) {
            short_desc_more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailHeaderView_.this.short_desc_more(view);
                }
            }
            );
        }
        if (short_desc != null) {
            short_desc.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailHeaderView_.this.short_desc(view);
                }
            }
            );
        }
    }

}
