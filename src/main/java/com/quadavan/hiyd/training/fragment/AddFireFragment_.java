/*
 * Wires up AddFireFragment by inflating training_fragment_addfire when the parent supplies no
 * view, filling its view fields by id, binding the userDefine click to addCalorieItem, and reading
 * the myExecriseItems argument. onCreate installs this fragment's own notifier around init_, so
 * the fragment registers itself as the view-changed listener. onViewCreated then fires that
 * notifier, and onViewChanged assigns the fields and calls doAfterViews. onDestroyView drops every
 * view reference. The nested builder creates instances that carry the argument bundle.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.UserTakeExecriseItem;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddFireFragment_
    extends AddFireFragment
    implements HasViews, OnViewChangedListener
{

    public final static String MY_EXECRISE_ITEMS_ARG = "myExecriseItems";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers on whichever notifier is current, so this fragment's notifier is swapped
        // in first and the previous one is put back after super.onCreate, which keeps nested
        // fragments from registering on each other's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView this returns null, so any lookup made then
        // leaves the field null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when the
        // parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_addfire, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after super.onDestroyView lets the old view tree be collected while the
        // fragment instance itself may be kept, for example on the back stack.
        contentView_ = null;
        tabLayout = null;
        root = null;
        toolbar = null;
        userDefine = null;
        customTitleName = null;
        viewPager = null;
        background = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is used as the context, so this must run while attached; onCreate always
        // follows onAttach.
        textColorS2 = ContextCompat.getColor(getActivity(), R.color.textColorS2);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddFireFragment_.FragmentBuilder_ builder() {
        return new AddFireFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = hasViews.internalFindViewById(R.id.tab_layout);
        root = hasViews.internalFindViewById(R.id.root);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        userDefine = hasViews.internalFindViewById(R.id.userDefine);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        viewPager = hasViews.internalFindViewById(R.id.viewPager);
        background = hasViews.internalFindViewById(R.id.background);
        // The listener is attached only if the layout actually contains a userDefine view.
        if (userDefine!= null) {
            userDefine.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddFireFragment_.this.addCalorieItem();
                }

            }
            );
        }
        // doAfterViews runs only after every field above is assigned, so it can use them; a view
        // missing from the layout stays null.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("myExecriseItems")) {
                // A missing key leaves myExecriseItems as it was; the stored value must be an
                // ArrayList or the cast fails with ClassCastException.
                myExecriseItems = ((ArrayList<UserTakeExecriseItem> ) args.getSerializable("myExecriseItems"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AddFireFragment_.FragmentBuilder_, AddFireFragment>
    {


        @Override
        public AddFireFragment build() {
            AddFireFragment_ fragment_ = new AddFireFragment_();
            // args is the bundle held by the FragmentBuilder base, filled by the setter calls made
            // before build.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AddFireFragment_.FragmentBuilder_ myExecriseItems(ArrayList<UserTakeExecriseItem> myExecriseItems) {
            // Stored as Serializable, so the list and its items are serialized if the fragment
            // state is saved.
            args.putSerializable("myExecriseItems", myExecriseItems);
            return this;
        }

    }

}
