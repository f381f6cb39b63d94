/*
 * Gives PostFragment the same lifecycle wiring as the circle search. The type argument, the saved
 * keyword and the SearchKeyword DAO are set up before the superclass onCreate. Views are bound
 * after onViewCreated, and the database helper is released in onDestroy. History loading runs on a
 * background thread, keyword list updates return to the UI thread, and FragmentBuilder_ creates
 * instances carrying the type argument.
 */
package com.quadavan.hiyd.social.fragment.search;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.common.entity.SearchKeyword;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostFragment_
    extends PostFragment
    implements HasViews, OnViewChangedListener
{

    public static final String TYPE_ARG = "type";
    /**
     * Collects this fragment as a listener during onCreate and calls it back once onViewCreated
     * has a view to search.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous static notifier keeps this fragment's registration confined to
        // its own onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("TypeParameterUnusedInFormals")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // When the superclass returns no view, social_fragment_search is inflated without
            // attaching, since the container adds the returned view itself.
            contentView_ = inflater.inflate(R.layout.social_fragment_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields after super.onDestroyView keeps the fragment from holding the
        // old hierarchy while it has no view.
        contentView_ = null;
        ptrFrameLayout = null;
        statefulLayout = null;
        recyclerView = null;
        historyRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
        // The helper taken here is counted by OpenHelperManager and given back in onDestroy; each
        // getHelper needs that matching release.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            this.searchKeywordDao = new RuntimeExceptionDao<>(databaseHelper_.getDao(SearchKeyword.class));
        } catch (SQLException e) {
            // If the DAO cannot be created, the exception is logged and searchKeywordDao is left
            // unassigned instead of stopping onCreate.
            Log.e("PostFragment_", "Could not create DAO searchKeywordDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        historyRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.historyRecyclerView));
        onBaseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TYPE_ARG)) {
                // Without arguments or a type key, type stays at its previous value.
                type = args_.getInt(TYPE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyword", keyword);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A bundle lacking the key yields null, which overwrites any keyword already set.
        keyword = savedInstanceState.getString("keyword");
    }

    @Override
    void updateKeywordList(List<SearchKeyword> searchKeywordList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PostFragment_.super.updateKeywordList(searchKeywordList);
            }
        }, 0L);
    }

    @Override
    void loadHistory() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PostFragment_.super.loadHistory();
                } catch (Throwable e) {
                    // Throwables go to the default uncaught exception handler rather than being
                    // lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The helper is released before super.onDestroy, closing the pairing opened in init_.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PostFragment>
    {


        @Override
        public PostFragment build() {
            // Returns PostFragment_, not the base class, so the wiring above runs on the fragment
            // the caller receives.
            PostFragment_ fragment_ = new PostFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ type(int type) {
            args.putInt(TYPE_ARG, type);
            return this;
        }

    }

}
