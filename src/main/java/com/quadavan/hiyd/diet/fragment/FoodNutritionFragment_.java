/*
 * Connects FoodNutritionFragment to AndroidAnnotations view binding. onCreate copies the "list"
 * argument into the inherited field, onCreateView supplies the content view, and onViewCreated
 * fires a notification that finds the toolbar and RecyclerView, then runs setupToolbar and
 * doAfterViews. The arguments are injected in onCreate, so list is already set when loadData runs.
 * onDestroyView drops the view references so a recreated view binds fresh ones, and
 * FragmentBuilder_ builds an instance using the same argument key.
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

public final class FoodNutritionFragment_ extends FoodNutritionFragment
        implements HasViews, OnViewChangedListener {

    public final static String LIST_ARG = "list";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's own notifier for the duration of onCreate, so the registration
        // in init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's view when one is supplied and inflates the list layout only
        // otherwise.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.diet_fragment_food_list_bycategory, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // Fires onViewChanged only after super has run and the content view is in place, so the
        // lookups below can find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FoodNutritionFragment_.FragmentBuilder_ builder() {
        return new FoodNutritionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        // The toolbar is set up before doAfterViews fills the list.
        setupToolbar();
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // When the key is absent, list keeps its previous value, null on a fresh instance.
            if (args.containsKey(LIST_ARG)) {
                list = ((ArrayList<FoodDetail.Nutrition> ) args.getSerializable(LIST_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FoodNutritionFragment_.FragmentBuilder_, FoodNutritionFragment> {


        @Override
        public FoodNutritionFragment build() {
            FoodNutritionFragment_ fragment_ = new FoodNutritionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
        /**
         * Uses the same "list" key that injectFragmentArguments_ reads.
         */
        public FoodNutritionFragment_.FragmentBuilder_ list(ArrayList<FoodDetail.Nutrition> list) {
            args.putSerializable("list", list);
            return this;
        }
    }

}
