/*
 * Inflates the social_header_discover layout into the header and binds its child views to the
 * parent's fields through AndroidAnnotations' OnViewChangedNotifier, then runs onAfterViews. The
 * constructor registers this view with its own notifier; onFinishInflate then inflates once and
 * fires the notifier, which calls back onViewChanged. Code that creates the view directly should
 * use build(), because that path calls onFinishInflate itself.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscoverHeaderView_ extends DiscoverHeaderView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DiscoverHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creating the view in code skips XML inflation, so onFinishInflate is called here by hand to
     * inflate and bind.
     */
    public static DiscoverHeaderView build(Context context, AttributeSet attrs) {
        DiscoverHeaderView_ instance = new DiscoverHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second onFinishInflate call from inflating the layout a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.social_header_discover, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in only while registering and the previous one is then
        // restored, so the listener lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each ID refers to a child of social_header_discover; a null lookup result passes through
        // the cast and leaves that field null.
        adLayout = (FrameLayout) hasViews.internalFindViewById(R.id.adLayout);
        viewpager = (ViewPager) hasViews.internalFindViewById(R.id.viewpager);
        indicator = (Indicator) hasViews.internalFindViewById(R.id.indicator);
        masterLayout = (View) hasViews.internalFindViewById(R.id.masterLayout);
        weeklyMasterRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.weeklyMasterRecyclerView);
        modeTab = (TabLayout) hasViews.internalFindViewById(R.id.modeTab);
        onAfterViews();
    }
}
