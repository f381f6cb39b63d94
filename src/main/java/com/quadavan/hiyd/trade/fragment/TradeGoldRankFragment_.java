/*
 * Subclass of TradeGoldRankFragment that binds its views and drives its setup. onCreate registers
 * the instance with its own notifier; onCreateView keeps or inflates the content view;
 * onViewCreated fires onViewChanged, which looks up the toolbar, pager and tabs, then calls
 * setupToolbar and doAfterViews. onDestroyView drops all view references, and builder() creates
 * instances with arguments.
 */
package com.quadavan.hiyd.trade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TradeGoldRankFragment_
  extends TradeGoldRankFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this instance's notifier so the registration in init_ lands there, then restores
    // the previous one after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView or after onDestroyView, when no content view is held.
    return ((contentView_ == null)?null:((T)contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Falls back to inflating the rank layout when the superclass supplies no view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.trade_fragment_gold_rank, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the content view and every bound view field so none outlive the destroyed view
    // hierarchy.
    contentView_ = null;
    toolbar = null;
    viewPager = null;
    tabLayout = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged now that the content view exists for internalFindViewById.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static TradeGoldRankFragment_ .FragmentBuilder_ builder() {
    return new TradeGoldRankFragment_ .FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
    // The field tabLayout is bound from id tab_layout, not from its own name.
    tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
    // setupToolbar runs before doAfterViews, and both run only after all three views are looked
    // up.
    setupToolbar();
    doAfterViews();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<TradeGoldRankFragment_.FragmentBuilder_, TradeGoldRankFragment>
  {


    @Override
    public TradeGoldRankFragment build() {
      TradeGoldRankFragment_ fragment_ = new TradeGoldRankFragment_();
      // Arguments gathered by the builder are handed to the new instance.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
