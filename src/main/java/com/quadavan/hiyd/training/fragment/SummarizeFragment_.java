/*
 * Adds view binding, click wiring, saved-state handling and main-thread dispatch on top of
 * SummarizeFragment. In onCreate, init_ registers this fragment with its own notifier, fetches the
 * model and restores three saved fields, all before the parent's onCreate runs. onCreateView keeps
 * or inflates the root view, and onViewCreated then fires the notifier. That calls onViewChanged,
 * which looks up every view, attaches click handlers and finally calls doAfterViews. Four
 * UI-update overrides post the parent's work to the main thread, and onDestroyView drops every
 * view reference.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.framework.model.DirectSportModel_;
import com.quadavan.hiyd.training.view.CalorieProgressBar;
import com.quadavan.hiyd.training.view.CalorieProgressLayout;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SummarizeFragment_
    extends SummarizeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners that are registered while onCreate runs. It fires them once, from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView, and the only place internalFindViewById searches. It is
     * null before the view exists and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps in this fragment's notifier as the current one and returns the
        // previous one. This makes registerOnViewChangedListener in init_ land here, and the
        // previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the model and any restored fields are already set when
        // the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so every lookup in onViewChanged then yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent is used as is. Only a null result makes this class
        // inflate the summarize layout, with attachToRoot false because the container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_summarize, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent tears down while the view fields are still set. They are cleared afterwards
        // so nothing keeps the destroyed hierarchy reachable.
        super.onDestroyView();
        contentView_ = null;
        appBarLayout = null;
        ptrFrameLayout = null;
        statefulLayout = null;
        recyclerView = null;
        allcourse = null;
        alltools = null;
        dietImageView = null;
        dietTextView = null;
        levelDesc = null;
        calorieProgress = null;
        calorieProgressBar = null;
        desc = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The model instance is looked up with the hosting activity and assigned before any view
        // exists.
        model = DirectSportModel_.getInstance_(getActivity());
        // With a null bundle (a fresh start), the three fields keep their initial values.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By this point contentView_ is set, so the lookups triggered here search the freshly
        // created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the layout, and no check is made here
        // before the cast.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        allcourse = hasViews.internalFindViewById(R.id.allcourse);
        alltools = hasViews.internalFindViewById(R.id.alltools);
        dietImageView = ((ImageView) hasViews.internalFindViewById(R.id.dietImageView));
        dietTextView = ((TextView) hasViews.internalFindViewById(R.id.dietTextView));
        levelDesc = ((TextView) hasViews.internalFindViewById(R.id.level_desc));
        calorieProgress = ((CalorieProgressLayout) hasViews.internalFindViewById(R.id.calorie_progress));
        calorieProgressBar = ((CalorieProgressBar) hasViews.internalFindViewById(R.id.calorie_progress_bar));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        // These three views are kept only locally, just long enough to attach click handlers.
        View view_statLayout = hasViews.internalFindViewById(R.id.stat_layout);
        View view_eatLayout = hasViews.internalFindViewById(R.id.eatLayout);
        View view_search_layout = hasViews.internalFindViewById(R.id.search_layout);
        // Each click handler is attached only if its view was found, so a layout without that id
        // simply gets no handler.
        if (view_statLayout!= null) {
            view_statLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    statLayout(view);
                }

            }
            );
        }
        if (allcourse!= null) {
            allcourse.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Qualified to call the fragment's allcourse method, which shares its name
                    // with the view field.
                    SummarizeFragment_ .this.allcourse(view);
                }

            }
            );
        }
        if (alltools!= null) {
            alltools.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SummarizeFragment_ .this.alltools(view);
                }

            }
            );
        }
        if (view_eatLayout!= null) {
            view_eatLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    eatLayout();
                }

            }
            );
        }
        if (view_search_layout!= null) {
            view_search_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    searchLayout();
                }

            }
            );
        }
        // Runs last, after every field and click handler has been assigned.
        doAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in restoreSavedInstanceState_.
        outState.putInt("minHeight", minHeight);
        outState.putString("currentDate", currentDate);
        outState.putBoolean("expandAppBar", expandAppBar);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // A missing key falls back to the Bundle defaults: 0, null and false.
        minHeight = savedInstanceState.getInt("minHeight");
        currentDate = savedInstanceState.getString("currentDate");
        expandAppBar = savedInstanceState.getBoolean("expandAppBar");
    }

    @Override
    void showGuide() {
        // Posts the parent's showGuide to the main thread with a 100 ms delay, so this method
        // itself returns immediately.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SummarizeFragment_ .super.showGuide();
            }

        }
        , 100);
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> list) {
        // Posts the parent's rendering to the main thread with no delay, so callers on any thread
        // can use it. The list is captured as final for the runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SummarizeFragment_ .super.renderToRecycleView(list);
            }

        }
        , 0);
    }

    @Override
    public void notifyItemInserted(final Object item, final int position) {
        // Same dispatch as renderToRecycleView: the item and position are captured and applied
        // later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SummarizeFragment_ .super.notifyItemInserted(item, position);
            }

        }
        , 0);
    }

    @Override
    public void notifyItemChanged(final Object item, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SummarizeFragment_ .super.notifyItemChanged(item, position);
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SummarizeFragment>
    {


        @Override
        public SummarizeFragment build() {
            // Creates this subclass rather than the parent, so the binding above applies, and
            // passes along any arguments set on the builder.
            SummarizeFragment_ fragment_ = new SummarizeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
