/*
 * Builds the one shared MessageClient instance, gives it DAOs from the app's DatabaseHelper and
 * then runs afterInit. reSend, onMessage and the three IM handlers are overridden to run the
 * parent's code on BackgroundExecutor threads, so uploads and database work leave the caller's
 * thread. Any Throwable from that work goes to the thread's default uncaught-exception handler.
 */
package com.quadavan.hiyd.message;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.common.dao.BadgeDao;
import com.quadavan.hiyd.common.entity.Badge;
import com.quadavan.hiyd.message.dao.GroupDao;
import com.quadavan.hiyd.message.dao.MessageDao;
import com.quadavan.hiyd.message.entity.Group;
import com.quadavan.hiyd.message.entity.Message;
import com.quadavan.hiyd.message.entity.User;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

public final class MessageClient_
        extends MessageClient {

    /**
     * Created on the first getInstance_ call and kept for the life of the process.
     */
    private static MessageClient_ instance_;
    private Context context_;
    private DatabaseHelper databaseHelper_;

    private MessageClient_(Context context) {
        context_ = context;
    }

    /**
     * Holds the application context so the singleton never keeps an Activity. init_ runs only when
     * the instance is created, with the view notifier set to null during that time and restored
     * afterwards.
     */
    public static MessageClient_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MessageClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    /**
     * Each DAO is built on its own, so one failure is logged and leaves only that field null.
     * afterInit runs last, after all four attempts.
     */
    private void init_() {
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            this.groupDao = new GroupDao(databaseHelper_.getDao(Group.class));
        } catch (SQLException e) {
            Log.e("MessageClient_", "Could not create DAO groupDao", e);
        }
        try {
            this.messageDao = new MessageDao(databaseHelper_.getDao(Message.class));
        } catch (SQLException e) {
            Log.e("MessageClient_", "Could not create DAO messageDao", e);
        }
        try {
            this.badgeDao = new BadgeDao(databaseHelper_.getDao(Badge.class));
        } catch (SQLException e) {
            Log.e("MessageClient_", "Could not create DAO badgeDao", e);
        }
        try {
            this.userDao = new RuntimeExceptionDao<User, String>(databaseHelper_.getDao(User.class));
        } catch (SQLException e) {
            Log.e("MessageClient_", "Could not create DAO userDao", e);
        }
        afterInit();
    }

    /**
     * Runs on a background thread because the parent may block on an image upload and on database
     * queries.
     */
    @Override
    public void reSend(final long messageId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MessageClient_.super.reSend(messageId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Push payload routing and storage run off the socket callback thread.
     */
    @Override
    void onMessage(final Context context, final String message, final String customContentString) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MessageClient_.super.onMessage(context, message, customContentString);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Receipt handling runs in the background; the parent already catches its own exceptions.
     */
    @Override
    void handelIMReceived(final Context context, final JSONObject content) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MessageClient_.super.handelIMReceived(context, content);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Row creation, upload and send all run in one background task, so the caller returns before
     * the message is stored.
     */
    @Override
    void handelIMSendMessage(final Context context, final Group group, final String content, final String contentType, final Bundle extraInformation) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MessageClient_.super.handelIMSendMessage(context, group, content, contentType, extraInformation);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Stores each received chat message and its receipt in the background.
     */
    @Override
    void handelIMReceivedMessage(final Context context, final JSONObject content) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MessageClient_.super.handelIMReceivedMessage(context, content);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
