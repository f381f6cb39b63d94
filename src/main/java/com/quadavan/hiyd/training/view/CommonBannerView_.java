/*
 * Finds the pager and indicator in a banner layout and fills in the base class fields. The
 * constructor registers this view as a listener on its own notifier. onFinishInflate inflates the
 * layout once and notifies that notifier, which calls onViewChanged, which looks up both views by
 * id and then runs doAfterViews. The build methods create an instance from code and call
 * onFinishInflate themselves.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonBannerView_
    extends CommonBannerView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommonBannerView_(Context context) {
        super(context);
        init_();
    }

    public CommonBannerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CommonBannerView build(Context context) {
        CommonBannerView_ instance = new CommonBannerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes sure the layout is inflated and the views are bound only once, even if
        // onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.common_banner_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register on it, then restores
        // whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }


    public static CommonBannerView build(Context context, AttributeSet attrs) {
        CommonBannerView_ instance = new CommonBannerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        indicator = ((CommonBannerIndicatorView) hasViews.internalFindViewById(R.id.indicator));
        doAfterViews();
    }

}
