/*
 * Extends MessageListActivity with the wiring its fields and methods rely on: intent extras, saved
 * state, two DAOs, view binding and thread switching. onCreate makes this instance's notifier
 * current. init_ then registers the activity as listener, reads extras and saved state, and opens
 * the database helper and DAOs. The parent onCreate runs next, and finally the layout is inflated,
 * which calls onViewChanged to bind views, hook the photo click and run setupToolbar then
 * onAfterViews. loadData runs the parent version on a background executor, notifyAdapter posts
 * back to the UI thread, and onDestroy releases the helper.
 */
package com.quadavan.hiyd.message;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.message.dao.GroupDao;
import com.quadavan.hiyd.message.dao.MessageDao;
import com.quadavan.hiyd.message.entity.Group;
import com.quadavan.hiyd.message.entity.Message;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageListActivity_ extends MessageListActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys are shared by injectExtras_, which reads them, and IntentBuilder_, which writes
     * them; renaming one side stops that value from arriving.
     */
    public static final String GROUP_ID_EXTRA = "groupId";
    public static final String ORG_GROUP_ID_EXTRA = "orgGroupId";
    private DatabaseHelper databaseHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registerOnViewChangedListener call
        // in init_ attaches to it; the previous notifier is put back after super.onCreate, before
        // the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means the parent's onCreate runs with no views bound; the
        // setContentView override then fires onViewChanged.
        setContentView(R.layout.message_activity_message_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type at that id fails with ClassCastException at the
        // caller's assignment, and an id not in the layout yields null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        // Reference-counted ORMLite helper; this getHelper is balanced by releaseHelper in
        // onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        // If getDao throws SQLException the error is only logged and groupDao keeps its prior
        // value, null on a new instance; the same holds for messageDao below.
        try {
            this.groupDao = new GroupDao(databaseHelper_.getDao(Group.class));
        } catch (SQLException e) {
            Log.e("MessageListActivity_", "Could not create DAO groupDao", e);
        }
        try {
            this.messageDao = new MessageDao(databaseHelper_.getDao(Message.class));
        } catch (SQLException e) {
            Log.e("MessageListActivity_", "Could not create DAO messageDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so views are rebound and setupToolbar and
        // onAfterViews run again each time the content is replaced.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the inflated layout leave the matching field null.
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        inputLayout = (ViewGroup) hasViews.internalFindViewById(R.id.inputLayout);
        commentEt = (EditText) hasViews.internalFindViewById(R.id.commentEt);
        postCommentTv = (TextView) hasViews.internalFindViewById(R.id.postCommentTv);
        View view_photo = hasViews.internalFindViewById(R.id.photo);
        // The click handler is attached only when the layout contains R.id.photo.
        if (view_photo != null) {
            view_photo.setOnClickListener(new 	View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photo();
                }
            }
            );
        }
        // Both run only after every field above is assigned, so they can use the bound views.
        setupToolbar();
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The containsKey guards keep a field's current value when its extra is missing;
            // without them getLong would set groupId to 0 and getString would set orgGroupId to
            // null.
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = extras_.getLong(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(ORG_GROUP_ID_EXTRA)) {
                orgGroupId = extras_.getString(ORG_GROUP_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reading extras here refreshes groupId and orgGroupId from the new intent, but only
        // for keys that intent contains.
        injectExtras_();
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // There is no bundle on a fresh start, so page, next, both widths and group keep their
        // initial values.
        if (savedInstanceState == null) {
            return;
        }
        // Keys must match those written in onSaveInstanceState; a missing key reads as 0, false or
        // null.
        this.page = savedInstanceState.getLong("page");
        this.next = savedInstanceState.getBoolean("next");
        this.maxWidth = savedInstanceState.getInt("maxWidth");
        this.minWidth = savedInstanceState.getInt("minWidth");
        this.group = ((Group) savedInstanceState.getSerializable("group"));
    }

    @Override
    void notifyAdapter(final List<Message> messages) {
        // Posts the parent's notifyAdapter to the UI thread with no delay, so this override can be
        // called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageListActivity_.super.notifyAdapter(messages);
            }
        }
                , 0L);
    }

    @Override
    void loadData() {
        // The call returns immediately, and the parent's loadData runs on a background thread with
        // no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MessageListActivity_.super.loadData();
                }  catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler, so it is
                    // not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances getHelper in init_; clearing the field keeps this instance from holding the
        // released helper.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Super runs first to save the framework's view state; the fields below are the same set
        // read back in restoreSavedInstanceState_.
        super.onSaveInstanceState(outState);
        outState.putLong("page", this.page);
        outState.putBoolean("next", this.next);
        outState.putInt("maxWidth", this.maxWidth);
        outState.putInt("minWidth", this.minWidth);
        outState.putSerializable("group", this.group);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, MessageListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since its getActivity() becomes the launch context.
            super(fragment.getActivity(), MessageListActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MessageListActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch target precedence is the support fragment, then the platform fragment, then
            // the context if it is an Activity; the result goes to whichever of them started the
            // launch.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ groupId(long groupId) {
            // Stored as a long, matching getLong in injectExtras_; for example groupId(42)
            // launches with extra groupId=42.
            return super.extra(GROUP_ID_EXTRA, groupId);
        }

        public IntentBuilder_ orgGroupId(String orgGroupId) {
            return super.extra(ORG_GROUP_ID_EXTRA, orgGroupId);
        }

    }

}
