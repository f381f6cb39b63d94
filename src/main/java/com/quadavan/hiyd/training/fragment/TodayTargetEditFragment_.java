/*
 * Adds view binding to TodayTargetEditFragment. onCreate temporarily installs this fragment's
 * notifier so init_ can register the fragment as a listener. onCreateView keeps the parent's view
 * or inflates the target-edit layout. onViewCreated fires the notifier, and onViewChanged looks up
 * the five views and then calls doAfterViews, which needs them set. onDestroyView clears those
 * references again, and the builder creates this subclass with its arguments.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TodayTargetEditFragment_
    extends TodayTargetEditFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes the registration in init_ attach to this fragment's notifier.
        // The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, so lookups before creation or after destruction give
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins if it returns one. Otherwise the layout is inflated without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_today_target_edit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears references only after the parent's teardown, so the destroyed views are not kept
        // reachable.
        super.onDestroyView();
        contentView_ = null;
        customTitleName = null;
        toolbar = null;
        desc = null;
        calorie_desc = null;
        radioGroup = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        calorie_desc = ((TextView) hasViews.internalFindViewById(R.id.calorie_desc));
        radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.radioGroup));
        // doAfterViews runs only after all five fields are assigned, since it uses toolbar,
        // radioGroup and the text views at once.
        doAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TodayTargetEditFragment>
    {


        @Override
        public TodayTargetEditFragment build() {
            // Returns the subclass so that its view binding takes effect, and applies the
            // builder's arguments.
            TodayTargetEditFragment_ fragment_ = new TodayTargetEditFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
