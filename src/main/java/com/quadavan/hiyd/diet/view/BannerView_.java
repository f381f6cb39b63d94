/*
 * Extends BannerView so that it inflates common_banner_view into itself and binds the pager and
 * the indicator. Each constructor registers the instance with its own notifier. onFinishInflate
 * inflates once and fires that notifier, whose callback assigns viewpager and indicator and then
 * runs doAfterViews. Code that creates the view directly should use build, which calls
 * onFinishInflate at once; views inflated from XML reach it through the framework.
 */
package com.quadavan.hiyd.diet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.view.CommonBannerIndicatorView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class BannerView_
    extends BannerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation and binding when onFinishInflate runs more than once, for
     * example via build and then the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BannerView_(Context context) {
        super(context);
        init_();
    }

    public BannerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BannerView build(Context context) {
        BannerView_ instance = new BannerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.common_banner_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the binding on the first call.
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in only for the registration and the previous one is
        // then restored, so the view listens only to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view's own subtree, which after inflation contains the banner layout.
        return ((T) findViewById(id));
    }

    public static BannerView build(Context context, AttributeSet attrs) {
        BannerView_ instance = new BannerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewpager = ((androidx.viewpager.widget.ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        // Either field ends up null if its id is missing from the layout; doAfterViews runs only
        // after both have been assigned.
        indicator = ((CommonBannerIndicatorView) hasViews.internalFindViewById(R.id.indicator));
        doAfterViews();
    }

}
