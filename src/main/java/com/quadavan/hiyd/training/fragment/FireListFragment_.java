/*
 * Subclass of FireListFragment supplying its AndroidAnnotations wiring. During onCreate it
 * registers itself on its own notifier and copies the list and myRecords arguments into the
 * parent's fields. After onViewCreated it binds recyclerView and calls doAfterViews. Instances
 * come from builder(), whose list and myRecords setters store values in the argument bundle under
 * the same keys the injection reads.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.CalorieItem;
import com.quadavan.hiyd.training.db.remote.UserTakeExecriseItem;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FireListFragment_ extends FireListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; they match the names in the parent's FragmentArg annotations.
     */
    public final static String MY_RECORDS_ARG = "myRecords";
    public final static String LIST_ARG = "list";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so init_ registers on it; the previous one is restored once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the fields are set well before onResume
        // reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating training_fragment_firelist when the parent builds no view.
            contentView_ = inflater.inflate(R.layout.training_fragment_firelist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropped with the view; bound again in onViewChanged when a new view is created.
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public static FireListFragment_.FragmentBuilder_ builder() {
        return new FireListFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // Called after recyclerView is bound, since doAfterViews sets its adapter and decoration.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves the field unchanged, null for a fresh instance, which makes
            // onResume skip filling the list.
            if (args_.containsKey(LIST_ARG)) {
                list = ((ArrayList<CalorieItem>) args_.getSerializable(LIST_ARG));
            }
            if (args_.containsKey(MY_RECORDS_ARG)) {
                myRecords = ((ArrayList<UserTakeExecriseItem>) args_.getSerializable(MY_RECORDS_ARG));
            }
        }
    }

    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<FireListFragment_.FragmentBuilder_, FireListFragment>
    {


        @Override
        public FireListFragment build() {
            FireListFragment_ fragment_ = new FireListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FireListFragment_.FragmentBuilder_ list(ArrayList<CalorieItem> list) {
            // Stored as Serializable and read back with getSerializable in
            // injectFragmentArguments_.
            args.putSerializable(LIST_ARG, list);
            return this;
        }

        public FireListFragment_.FragmentBuilder_ myRecords(ArrayList<UserTakeExecriseItem> myRecords) {
            args.putSerializable(MY_RECORDS_ARG, myRecords);
            return this;
        }

    }

}
