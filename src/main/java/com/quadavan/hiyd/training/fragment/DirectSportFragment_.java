/*
 * Subclass of DirectSportFragment that supplies its AndroidAnnotations wiring. It inflates the
 * layout when the parent returns no view, binds the parent's view fields and two click handlers
 * once the view exists, saves and restores currentDate, and runs several parent methods on the UI
 * thread. During onCreate it swaps in its own notifier so that init_ registers this fragment on
 * it. onViewCreated later fires that notifier, which calls onViewChanged and finally doAfterViews.
 * Instances come from builder(), which passes the builder's argument bundle to setArguments.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Missions;
import com.quadavan.hiyd.training.view.CalorieProgressBar;
import com.quadavan.hiyd.training.view.CalorieProgressLayout;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DirectSportFragment_ extends DirectSportFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView; internalFindViewById searches it and yields null while
     * it is null, that is, before onCreateView and after onDestroyView.
     */
    private View contentView_;
    /**
     * Per-fragment notifier that holds this fragment as its listener once init_ has run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the registration in init_ lands on it rather than on
        // whatever notifier was active; the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so currentDate is already restored when the parent's
        // onCreate executes.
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
        // The parent may build its own view; only when it returns null is training_fragment_ds
        // inflated, unattached (false) because the container attaches it later.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_ds, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound reference so no view of the destroyed hierarchy is kept; they are
        // bound again on the next onViewCreated.
        contentView_ = null;
        viewPager = null;
        levelDesc = null;
        calorieProgress = null;
        calorieProgressBar = null;
        ptrFrameLayout = null;
        statefulLayout = null;
        desc = null;
        gold = null;
        goldLayout = null;
        root = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so view binding and doAfterViews happen only after the parent's
        // onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    public static DirectSportFragment_.FragmentBuilder_ builder() {
        return new DirectSportFragment_.FragmentBuilder_();
    }

    /**
     * Looks up each view by id in contentView_; an id absent from the layout leaves its field
     * null.
     */
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        levelDesc = ((TextView) hasViews.internalFindViewById(R.id.level_desc));
        calorieProgress = ((CalorieProgressLayout) hasViews.internalFindViewById(R.id.calorie_progress));
        calorieProgressBar = ((CalorieProgressBar) hasViews.internalFindViewById(R.id.calorie_progress_bar));
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        desc = ((TextView) hasViews.internalFindViewById(R.id.desc));
        gold = ((TextView) hasViews.internalFindViewById(R.id.gold));
        goldLayout = hasViews.internalFindViewById(R.id.gold_layout);
        root = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.root));
        View view_statLayout = hasViews.internalFindViewById(R.id.stat_layout);
        // The listener is attached only when the view exists, so a layout without stat_layout or
        // gold_layout simply gets no handler.
        if (view_statLayout!= null) {
            view_statLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectSportFragment_.this.statLayout(view);
                }

            }
            );
        }
        if (goldLayout!= null) {
            goldLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectSportFragment_.this.goldCenter(view);
                }

            }
            );
        }
        // Called last, so doAfterViews can rely on every field above being bound.
        doAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that restoreSavedInstanceState_ reads back.
        outState.putString("currentDate", currentDate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh creation, so currentDate keeps its initial value.
        if (savedInstanceState == null) {
            return ;
        }
        currentDate = savedInstanceState.getString("currentDate");
    }

    void loadTasks() {
        // Each override from here on wraps the parent call in a Runnable handed to
        // UiThreadExecutor with the empty id, so the parent method runs on the UI thread even when
        // called from another thread; arguments are captured as final variables.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectSportFragment_.super.loadTasks();
            }

        }
        , 0L);
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectSportFragment_.super.renderToRecycleView(items);
            }

        }
        , 0L);
    }

    @Override
    public void renderHeader(final Object header) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectSportFragment_.super.renderHeader(header);
            }

        }
        , 0L);
    }

    @Override
    public void showGoldTips(final int num) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectSportFragment_.super.showGoldTips(num);
            }

        }
        , 0L);
    }

    void showGuide() {
        // Runs on the UI thread after a 100 ms delay rather than immediately.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectSportFragment_.super.showGuide();
            }

        }
        , 100L);
    }

    @Override
    public void refreshTasks(final ArrayList<Missions.Mission> missions) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectSportFragment_.super.refreshTasks(missions);
            }

        }
        , 0L);
    }

    void refreshTasks() {
        // Unlike the overload taking missions, this no-argument refresh runs only after a 5000 ms
        // delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DirectSportFragment_.super.refreshTasks();
            }

        }
        , 5000L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DirectSportFragment_.FragmentBuilder_, DirectSportFragment>
    {


        @Override
        public DirectSportFragment build() {
            // The builder's args bundle becomes the new fragment's arguments.
            DirectSportFragment_ fragment_ = new DirectSportFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
