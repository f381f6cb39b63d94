package com.quadavan.hiyd.message;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.message.dao.GroupDao;
import com.quadavan.hiyd.message.entity.Group;
import com.quadavan.library.widget.StatefulLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupListActivity_ extends GroupListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.message_activity_group_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            groupDao = new GroupDao(databaseHelper_.getDao(Group.class));
        } catch (SQLException e) {
            Log.e("GroupListActivity_", "Could not create DAO groupDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GroupListActivity_.IntentBuilder_ intent(Context context) {
        return new GroupListActivity_.IntentBuilder_(context);
    }

    public static GroupListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new GroupListActivity_.IntentBuilder_(fragment);
    }

    public static GroupListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new GroupListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        setupToolbar();
        onAfterViews();
    }

    @Override
    void notifyAdapter(final List<Group> groups) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupListActivity_ .super.notifyAdapter(groups);
            }

        }, 0L);
    }

    @Override
    void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    GroupListActivity_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupListActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, GroupListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), GroupListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), GroupListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
