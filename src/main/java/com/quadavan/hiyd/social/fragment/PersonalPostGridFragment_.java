/*
 * Supplies PersonalPostGridFragment with its layout, views and userId. During onCreate, init_
 * registers for view callbacks, reads userId from the arguments and then from any saved state, all
 * before the base onCreate runs. The view comes from common_recycler_view_at_top unless the base
 * class returns one. After onViewCreated the stateful layout and recycler view are bound, and
 * onAfterViews starts loading. userId is written back on every save, so it survives recreation.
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

public final class PersonalPostGridFragment_
    extends PersonalPostGridFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the arguments and the saved state; the builder writes the same literal.
     */
    public final static String USER_ID_ARG = "userId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration inside init_ goes to the current notifier, so this fragment's
        // notifier is installed for that call and the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        // Cleared so a destroyed layout is not held; the fragment may live on and bind fresh views
        // later.
        contentView_ = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Runs after argument injection, so a saved userId overrides the one passed in.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PersonalPostGridFragment_ .FragmentBuilder_ builder() {
        return new PersonalPostGridFragment_ .FragmentBuilder_();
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
        // getLong gives 0 when the key is absent from the saved bundle.
        userId = savedInstanceState.getLong(USER_ID_ARG);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PersonalPostGridFragment_.FragmentBuilder_, PersonalPostGridFragment>
    {


        @Override
        public PersonalPostGridFragment build() {
            PersonalPostGridFragment_ fragment_ = new PersonalPostGridFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Sets the profile whose posts are shown; without it userId stays 0.
         */
        public PersonalPostGridFragment_ .FragmentBuilder_ userId(long userId) {
            args.putLong("userId", userId);
            return this;
        }

    }

}
