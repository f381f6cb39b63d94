/*
 * Subclass of FoodIntroduceFragment that reads the serialized "list" argument during onCreate and,
 * when the superclass supplies no view, inflates the zuofa layout. After onViewCreated its
 * notifier calls onViewChanged, which binds toolbar and recyclerView and then runs setupToolbar
 * and doAfterViews. onDestroyView clears both view fields. The nested builder stores an ArrayList
 * under the same key in a new instance's arguments.
 */
package com.quadavan.hiyd.diet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.db.remote.FoodDetail;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FoodIntroduceFragment_
    extends FoodIntroduceFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key for the introduce list; launch, the builder and the injector all use this
     * literal.
     */
    public final static String LIST_ARG = "list";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily makes this notifier current so init_ registers here, then restores the
        // previous one after super.onCreate.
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
        // Unchecked cast: the caller's expected type is not verified until the result is used.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass returns no view, and not attached to container.
            contentView_ = inflater.inflate(R.layout.diet_fragment_food_detail_zuofa, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so the destroyed hierarchy can be collected while the
        // fragment stays alive.
        contentView_ = null;
        toolbar = null;
        recyclerView = null;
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

    public static FoodIntroduceFragment_.FragmentBuilder_ builder() {
        return new FoodIntroduceFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // doAfterViews calls methods on recyclerView without a null check, so the layout must
        // contain R.id.recyclerView.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        setupToolbar();
        // Runs after both fields are bound, so doAfterViews and loadData see a ready RecyclerView.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("list")) {
                // The element type is not checked at runtime; a wrong element type fails later,
                // when items are read in loadData.
                list = ((ArrayList<FoodDetail.Introduce> ) args_.getSerializable("list"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FoodIntroduceFragment_.FragmentBuilder_ , FoodIntroduceFragment>
    {


        @Override
        public FoodIntroduceFragment build() {
            // Creates the wiring subclass and gives it the builder's args as arguments.
            FoodIntroduceFragment_ fragment_ = new FoodIntroduceFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Chainable setter; the list is stored by serialization under "list".
         */
        public FoodIntroduceFragment_.FragmentBuilder_ list (ArrayList<FoodDetail.Introduce> list) {
            args.putSerializable("list", list);
            return this;
        }

    }

}
