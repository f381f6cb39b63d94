/*
 * Wraps PersonalPostListFragment so it gets its layout, bound views and userId. init_ runs before
 * the base onCreate: it registers for view callbacks, copies userId from the arguments, then lets
 * any saved state replace it. common_recycler_view_at_top is inflated when the base class returns
 * no view. Once onViewCreated completes, the stateful layout and recycler view are looked up and
 * onAfterViews begins loading. Each save stores userId so recreation keeps the same profile.
 */
package com.quadavan.hiyd.social.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalPostListFragment_
    extends PersonalPostListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key used for both the arguments and the saved bundle, matching the literal the builder
     * writes.
     */
    public final static String USER_ID_ARG = "userId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whatever notifier is current, so this fragment's own notifier is
        // put in place for that call and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null outside the period between onCreateView and onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.common_recycler_view_at_top, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old layout go when the view is destroyed while the
        // fragment itself remains.
        contentView_ = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Saved state is read last, so after recreation it wins over the original argument.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PersonalPostListFragment_ .FragmentBuilder_ builder() {
        return new PersonalPostListFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getLong(USER_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong(USER_ID_ARG, userId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // A bundle without the key yields 0 here.
        userId = savedInstanceState.getLong(USER_ID_ARG);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PersonalPostListFragment_.FragmentBuilder_, PersonalPostListFragment>
    {


        @Override
        public PersonalPostListFragment build() {
            PersonalPostListFragment_ fragment_ = new PersonalPostListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Chooses whose posts are listed; when never called, userId remains 0.
         */
        public PersonalPostListFragment_ .FragmentBuilder_ userId(long userId) {
            args.putLong("userId", userId);
            return this;
        }

    }

}
