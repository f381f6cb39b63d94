/*
 * Subclass of FoodListByCateFragment that injects the "groupId" and "categoryName" arguments
 * during onCreate and, when the superclass supplies no view, inflates the by-category layout.
 * After onViewCreated its notifier calls onViewChanged, which binds toolbar, recyclerView and
 * statefulLayout and then runs setupToolbar and doAfterViews, which starts the first load.
 * onDestroyView clears all three view fields. The nested builder writes both arguments onto a new
 * instance.
 */
package com.quadavan.hiyd.diet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FoodListByCateFragment_
    extends FoodListByCateFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; launch and the builder write, and injectFragmentArguments_ reads, these same
     * literals.
     */
    public final static String CATEGORY_NAME_ARG = "categoryName";
    public final static String GROUP_ID_ARG = "groupId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while onCreate runs so init_ registers here, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass returns no view, and left unattached for the
            // fragment manager to add.
            contentView_ = inflater.inflate(R.layout.diet_fragment_food_list_bycategory, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing all view fields lets the destroyed hierarchy be collected while the fragment
        // instance remains.
        contentView_ = null;
        toolbar = null;
        recyclerView = null;
        statefulLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FoodListByCateFragment_.FragmentBuilder_ builder() {
        return new FoodListByCateFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // statefulLayout must be bound before doAfterViews, since loadData hands it to the
        // response callback.
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        setupToolbar();
        // Runs after every view field is set; doAfterViews also issues the first network request.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each key is read on its own; a missing key leaves its field unchanged, null on a new
            // instance.
            if (args_.containsKey("groupId")) {
                groupId = args_.getString("groupId");
            }
            if (args_.containsKey("categoryName")) {
                categoryName = args_.getString("categoryName");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FoodListByCateFragment_.FragmentBuilder_ , FoodListByCateFragment>
    {


        @Override
        public FoodListByCateFragment build() {
            // Creates the wiring subclass and attaches the builder's args as its arguments.
            FoodListByCateFragment_ fragment_ = new FoodListByCateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Chainable; groupId and categoryName can be set in any order before build().
         */
        public FoodListByCateFragment_.FragmentBuilder_ groupId(String groupId) {
            args.putString("groupId", groupId);
            return this;
        }

        public FoodListByCateFragment_.FragmentBuilder_ categoryName(String categoryName) {
            args.putString("categoryName", categoryName);
            return this;
        }

    }

}
