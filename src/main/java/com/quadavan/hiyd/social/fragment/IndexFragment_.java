/*
 * Gives IndexFragment its layout and views. onCreate registers the fragment with its own
 * OnViewChangedNotifier, and onCreateView inflates social_fragment_index when the base class
 * returns no view. onViewCreated then triggers onViewChanged, which looks up the app bar, tab
 * strip and pager and runs onAfterViews. onDestroyView clears those fields, which is why
 * IndexFragment null-checks viewPager. Instances come from builder().build().
 */
package com.quadavan.hiyd.social.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.v2.view.TabLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexFragment_
    extends IndexFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
        // this fragment's notifier is swapped in first and the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups at those times
        // leave the bound fields null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.social_fragment_index, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        appBarLayout = null;
        tabLayout = null;
        viewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the base class has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IndexFragment_.FragmentBuilder_ builder() {
        return new IndexFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.view_pager));
        onAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<IndexFragment_.FragmentBuilder_, IndexFragment>
    {


        @Override
        public IndexFragment build() {
            IndexFragment_ fragment_ = new IndexFragment_();
            // Arguments collected by the builder are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
