/*
 * Extends UserDetailPFFragment to fill its plain fields. During onCreate it reads userId and
 * yourself, first from the arguments and then from saved state. onCreateView inflates the layout
 * if the parent returns no view. When the view exists, it looks up statefulLayout and recyclerView
 * and then runs onAfterViews. The nested FragmentBuilder_ writes the two values into the arguments
 * under the same keys that are read back here.
 */
package com.quadavan.hiyd.personal.fragment;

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

public final class UserDetailPFFragment_ extends UserDetailPFFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Each key is used for the arguments bundle, the saved state and the builder, so a value saved
     * under one name is read back under that name.
     */
    public final static String USER_ID_ARG = "userId";
    public final static String YOURSELF_ARG = "yourself";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserDetailPFFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers the listener, so
        // the listener lands on onViewChangedNotifier_. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when there is no content view
        // to search.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only if the parent's onCreateView returned no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.personal_fragment_user_detail_pf, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the view fields after the view is torn down keeps stale views from being used;
        // onViewChanged sets them again for the next view.
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first and saved state second, so after a restore the saved userId and
        // yourself replace the argument values.
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment once the view exists, which looks up the views
        // and starts loading.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserDetailPFFragment_.FragmentBuilder_ builder() {
        return new UserDetailPFFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // onAfterViews runs only after both fields are set, because it configures recyclerView and
        // getRecord's callbacks use statefulLayout.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getLong(USER_ID_ARG);
            }
            if (args_.containsKey(YOURSELF_ARG)) {
                yourself = args_.getBoolean(YOURSELF_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so that restoreSavedInstanceState_ can rebuild them when the
        // fragment is recreated.
        outState.putLong(USER_ID_ARG, userId);
        outState.putBoolean(YOURSELF_ARG, yourself);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        userId = savedInstanceState.getLong(USER_ID_ARG);
        yourself = savedInstanceState.getBoolean(YOURSELF_ARG);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserDetailPFFragment_.FragmentBuilder_, UserDetailPFFragment>
    {


        @Override
        public UserDetailPFFragment build() {
            UserDetailPFFragment_ fragment_ = new UserDetailPFFragment_();
            // The new fragment gets the builder's bundle as its arguments, which
            // injectFragmentArguments_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public UserDetailPFFragment_.FragmentBuilder_ userId(long userId) {
            args.putLong(USER_ID_ARG, userId);
            return this;
        }

        public UserDetailPFFragment_.FragmentBuilder_ yourself(boolean yourself) {
            args.putBoolean(YOURSELF_ARG, yourself);
            return this;
        }
    }
}
