/*
 * Wires CircleFragment into its lifecycle. Before the superclass onCreate runs, onCreate reads the
 * type argument and any saved keyword and opens the SearchKeyword DAO. After onViewCreated,
 * onViewChanged binds the layout's views and then calls onBaseAfterViews. onDestroyView drops
 * those views, and onDestroy releases the database helper. loadHistory is moved onto a background
 * thread and updateKeywordList onto the UI thread.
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

public final class CircleFragment_
    extends CircleFragment
    implements HasViews, OnViewChangedListener
{

    public static final String TYPE_ARG = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the root view from onCreateView; it is null before that and after onDestroyView, and
     * at those times internalFindViewById returns null.
     */
    private View contentView_;
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own, so the registration inside init_
        // lands on onViewChangedNotifier_; the previous notifier is put back once onCreate
        // finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so type, the restored keyword and searchKeywordDao are
        // already set while the superclass creates.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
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
            contentView_ = inflater.inflate(R.layout.social_fragment_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // This getHelper is paired with releaseHelper in onDestroy; OpenHelperManager counts these
        // pairs and closes the helper when the count drops to zero.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            this.searchKeywordDao = new RuntimeExceptionDao<>(databaseHelper_.getDao(SearchKeyword.class));
        } catch (SQLException e) {
            // On failure the error is only logged and searchKeywordDao is not assigned, so later
            // uses see whatever value it held before.
            Log.e("CircleFragment_", "Could not create DAO searchKeywordDao", e);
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
        // Every view field is bound before onBaseAfterViews is called, so that method can use
        // them.
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        historyRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.historyRecyclerView));
        onBaseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // type keeps its prior value when there are no arguments or no type key.
            if (args_.containsKey(TYPE_ARG)) {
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
        keyword = savedInstanceState.getString("keyword");
    }

    @Override
    void updateKeywordList(List<SearchKeyword> searchKeywordList) {
        // The superclass update is posted to the UI thread, so it can be called from background
        // threads.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CircleFragment_.super.updateKeywordList(searchKeywordList);
            }
        }, 0L);
    }

    @Override
    void loadHistory() {
        // The superclass history load is queued on BackgroundExecutor, so loadHistory returns
        // before the load completes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    CircleFragment_.super.loadHistory();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CircleFragment>
    {


        @Override
        public CircleFragment build() {
            CircleFragment_ fragment_ = new CircleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ type(int type) {
            // Stored under TYPE_ARG, which injectFragmentArguments_ reads back during onCreate.
            args.putInt(TYPE_ARG, type);
            return this;
        }

    }

}
