/*
 * Subclass of FoodDetailFragment that wires its arguments, views and click handlers into the
 * fragment lifecycle through the AndroidAnnotations notifier API. In onCreate it registers itself
 * with its own OnViewChangedNotifier and copies the "foodId" argument into the inherited field.
 * After onViewCreated the notifier calls onViewChanged, which finds each view by id, attaches
 * three click listeners, and then runs setupToolbar and doAfterViews in that order. onDestroyView
 * drops every view reference. The nested builder stores a food id in the arguments of a new
 * instance.
 */
package com.quadavan.hiyd.diet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FoodDetailFragment_
    extends FoodDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key for the food id; the builder and injectFragmentArguments_ both use this same
     * literal.
     */
    public final static String FOOD_ID_ARG = "foodId";
    /**
     * Root view used by internalFindViewById; it is null before onCreateView and again after
     * onDestroyView.
     */
    private View contentView_;
    /**
     * Per-instance notifier; listeners registered while onCreate runs are fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current static one so registerOnViewChangedListener
        // in init_ attaches here, then restores the previous notifier once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so foodId is already injected when the superclass's onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists yet, which is why onViewChanged null-checks the click
        // targets before using them.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; only a null result falls back to inflating the food
        // detail layout, unattached to container, because the fragment manager adds the returned
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.diet_fragment_food_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are cleared after super.onDestroyView so the destroyed view tree is not held
        // by a fragment instance that may outlive it.
        contentView_ = null;
        toolbar = null;
        image = null;
        name = null;
        desc = null;
        carbohydrate = null;
        protein = null;
        fat = null;
        fitDesc = null;
        moreCategory = null;
        fitTips = null;
        kcal = null;
        tabLayout = null;
        gusuanImage = null;
        zuofaLayout = null;
        gusuanLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Attaches to whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, by which point contentView_ has been set in
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FoodDetailFragment_.FragmentBuilder_ builder() {
        return new FoodDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; the fields are replaced on every
        // new view.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        carbohydrate = ((TextView) hasViews.internalFindViewById(R.id.carbohydrate));
        protein = ((TextView) hasViews.internalFindViewById(R.id.protein));
        fat = ((TextView) hasViews.internalFindViewById(R.id.fat));
        fitDesc = ((TextView) hasViews.internalFindViewById(R.id.fit_desc));
        moreCategory = ((TextView) hasViews.internalFindViewById(R.id.more_category));
        fitTips = ((TextView) hasViews.internalFindViewById(R.id.fitTips));
        kcal = ((TextView) hasViews.internalFindViewById(R.id.kcal));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        gusuanImage = ((ImageView) hasViews.internalFindViewById(R.id.gusuan_image));
        zuofaLayout = hasViews.internalFindViewById(R.id.zuofa_layout);
        gusuanLayout = hasViews.internalFindViewById(R.id.gusuan_layout);
        // These two views serve only as click targets, so they stay local instead of being kept as
        // fields.
        View view_more_yingyang = hasViews.internalFindViewById(R.id.more_yingyang);
        View view_more_yuanliao = hasViews.internalFindViewById(R.id.more_yuanliao);
        // Each listener is set only when its view exists; a missing view just means that click is
        // not wired.
        if (view_more_yingyang!= null) {
            view_more_yingyang.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    moreYingyang();
                }

            }
            );
        }
        if (moreCategory!= null) {
            moreCategory.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    moreCategory();
                }

            }
            );
        }
        if (view_more_yuanliao!= null) {
            view_more_yuanliao.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    moreYuanliao();
                }

            }
            );
        }
        // Runs only after every field above is bound, so setupToolbar and then doAfterViews can
        // use the views directly.
        setupToolbar();
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no "foodId" key, foodId keeps whatever value it already had.
        if (args_!= null) {
            if (args_.containsKey("foodId")) {
                foodId = args_.getString("foodId");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FoodDetailFragment_.FragmentBuilder_ , FoodDetailFragment>
    {


        @Override
        public FoodDetailFragment build() {
            // Builds the wiring subclass but returns it as the base type; the builder's args
            // bundle becomes its arguments.
            FoodDetailFragment_ fragment_ = new FoodDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Chainable: builder().foodId(id).build() yields a fragment whose onCreate injects that
         * id.
         */
        public FoodDetailFragment_.FragmentBuilder_ foodId(String foodId) {
            args.putString("foodId", foodId);
            return this;
        }

    }

}
