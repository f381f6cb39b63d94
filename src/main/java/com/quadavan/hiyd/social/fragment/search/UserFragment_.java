/*
 * Concrete user search fragment that fills in the views, arguments, saved state and keyword DAO
 * that UserFragment relies on, and moves its history work onto threads. Creation reads the type
 * argument and any saved keyword, then opens the database helper. Once the view exists,
 * onViewChanged looks up the four views and calls onBaseAfterViews. The history query runs on a
 * background executor, and the list update is posted back to the UI thread. Instances are made
 * through builder(), which puts the type into the arguments.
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

public final class UserFragment_
    extends UserFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's type setter and injectFragmentArguments_.
     */
    public final static String TYPE_ARG = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private DatabaseHelper databaseHelper_;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only while init_ runs, so the listener registered
        // there lands on onViewChangedNotifier_. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups outside that
        // span give null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if it makes one, otherwise inflates the search layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.social_fragment_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every bound view, so the base class's null checks skip them until the next view
        // is created.
        super.onDestroyView();
        contentView_ = null;
        ptrFrameLayout = null;
        statefulLayout = null;
        recyclerView = null;
        historyRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so type, keyword and the DAO are all set before the base
        // lifecycle code runs.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
        // Takes a reference on the shared database helper; onDestroy gives it back with
        // releaseHelper.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            searchKeywordDao = new RuntimeExceptionDao<SearchKeyword, Long>(databaseHelper_.getDao(SearchKeyword.class));
        } catch (SQLException e) {
            // On failure searchKeywordDao stays null, and setKeyword then stores nothing.
            Log.e("UserFragment_", "Could not create DAO searchKeywordDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and builds both lists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserFragment_.FragmentBuilder_ builder() {
        return new UserFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        historyRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.historyRecyclerView));
        // Runs only after all four views are assigned, because onBaseAfterViews uses each of them.
        onBaseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TYPE_ARG)) {
                // type keeps its default of 0 when no argument is given.
                type = args_.getInt(TYPE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the keyword is saved; type comes back from the arguments, which the fragment keeps.
        outState.putString("keyword", keyword);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Restored before the view exists, so setMenuVisibility treats the same activity keyword
        // as already searched.
        keyword = savedInstanceState.getString("keyword");
    }

    @Override
    void updateKeywordList(final List<SearchKeyword> searchKeywordList) {
        // Posts the base update to the main thread. loadHistory calls this from a background
        // thread, and adapters and views must be changed on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserFragment_.super.updateKeywordList(searchKeywordList);
            }

        }, 0L);
    }

    @Override
    void loadHistory() {
        // Runs the database query off the main thread. Any Throwable, including runtime errors, is
        // handed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserFragment_.super.loadHistory();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // Releases the helper reference taken in init_ before the base teardown runs.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    /**
     * Creates UserFragment_ instances with arguments. For example, builder().type(2).build() gives
     * a fragment whose type becomes 2 in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<UserFragment_.FragmentBuilder_, UserFragment>
    {


        @Override
        public UserFragment build() {
            UserFragment_ fragment_ = new UserFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public UserFragment_.FragmentBuilder_ type(int type) {
            args.putInt(TYPE_ARG, type);
            return this;
        }

    }

}
