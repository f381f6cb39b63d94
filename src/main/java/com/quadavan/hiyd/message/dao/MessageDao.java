/*
 * Message-table queries: the next free id, the current user's total unread count, and one page of
 * a group's history. Failures in the last two are printed and give 0 or null.
 */
package com.quadavan.hiyd.message.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.hiyd.message.entity.Message;
import com.quadavan.library.BaseApplication;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class MessageDao extends RuntimeExceptionDao<Message, Long> {

    public MessageDao(Dao<Message, Long> dao) {
        super(dao);
    }

    public long maxId() {
        // Message ids are supplied by the caller, not generated, so this gives one past the
        // current largest id.
        return queryRawValue("select max(id) + 1 from message_message");
    }

    public long unreadCount(Context context) {
        long count = 0;
        GenericRawResults<String[]> unreads = null;
        try {
            unreads = queryRaw("select count(m.id) from message_message m join message_group g on g.id = m.group_id " +
                            " where m.is_read = ? and g.user_id = ?",
                    "0", BaseApplication.APP_UID != null ? BaseApplication.APP_UID : "0");
            if (unreads != null) {
                // The count query returns one row with one column, parsed from its string form.
                count = Long.parseLong(unreads.getFirstResult()[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both success and failure.
            if (unreads != null) {
                try {
                    unreads.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    public List<Message> findByGroup(long groupId, long page, long pageSize) {
        List<Message> messages = null;
        try {
            // page is 1-based: page 3 with pageSize 20 gives offset 40, so rows 41–60, newest
            // create_time first.
            messages = queryBuilder().orderBy("create_time", false).offset((page - 1) * pageSize).limit(pageSize).where()
                    .eq("group_id", groupId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

}
