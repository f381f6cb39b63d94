/*
 * Reads and writes conversation groups for the current user, and every query here filters by
 * BaseApplication.APP_UID. findGroup is the lookup entry point. For group "1" it instead goes
 * through createGroup's find-or-insert and sets a fixed name and icon. find lists the user's
 * groups, and findAndFillUnread adds per-group unread counts from a raw join on the message table.
 * Query failures are printed and give a null result.
 */
package com.quadavan.hiyd.message.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.message.entity.Group;
import com.quadavan.library.BaseApplication;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class GroupDao extends RuntimeExceptionDao<Group, Long> {

    public GroupDao(Dao<Group, Long> dao) {
        super(dao);
    }

    public Group findGroup(String groupId) {
        Group group = null;
        // Group "1" is never queried directly. It is fetched or inserted through createGroup, and
        // its name and icon are overwritten on every call.
        if ("1".endsWith(groupId)) {
            group = createGroup(HiApplication.app, "1");
            group.name = "意见反馈";
            group.icon = "android.resource://" + BaseApplication.app.getPackageName() + "/mipmap/2131558629";
            // This second save stores the name and icon set above, which createGroup's own save
            // did not include.
            createOrUpdate(group);
            return group;
        }
        try {
            // Matches both the external group id and the current user, so one group id can exist
            // once per user. Returns null when nothing matches or the query fails.
            group = queryBuilder().where()
                    .eq("group_id", String.valueOf(groupId)).and()
                    .eq("user_id", BaseApplication.APP_UID)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Find-or-insert: returns the first stored group for this id and user, or a new one stamped
     * with both. It saves the group either way, so the caller always gets a persisted row.
     */
    public Group createGroup(Context context, String groupId) {
        // 查询数据库
        Group group = null;
        List<Group> groups = null;
        try {
            groups = queryBuilder().where().eq("group_id", groupId).and().eq("user_id", BaseApplication.APP_UID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (groups != null && !groups.isEmpty()) {
            group = groups.get(0);
        } else {
            group = new Group();
            group.groupId = groupId;
            group.userId = BaseApplication.APP_UID;
        }
        createOrUpdate(group);
        return group;
    }

    public List<Group> find(Context context) {
        List<Group> groups = null;
        try {
            // Returns groups newest first by update_time. Gives null, not an empty list, when the
            // query throws.
            groups = queryBuilder().orderBy("update_time", false).where().eq("user_id", BaseApplication.APP_UID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Uses one grouped query instead of one count per group. Groups with no unread messages keep
     * the unread value loaded from their column.
     */
    public List<Group> findAndFillUnread(Context context) {
        List<Group> groups = find(context);
        if (groups != null && !groups.isEmpty()) {
            // m.group_id holds Group.id, the generated row id, so results are matched on group.id
            // rather than on groupId. Each row is [row id, unread count] as strings.
            GenericRawResults<String[]> unreads = queryRaw("select m.group_id, count(m.id) from message_message m join message_group g on g.id = m.group_id where m.is_read = ? and g.user_id = ? group by m.group_id",
                    "0", BaseApplication.APP_UID);
            if (unreads != null) {
                for (String[] unread : unreads) {
                    for (Group group : groups) {
                        if (String.valueOf(group.id).equals(unread[0])) {
                            group.unread = Long.parseLong(unread[1]);
                            break;
                        }
                    }
                }
                // Closing releases the raw query's cursor.
                try {
                    unreads.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return groups;
    }
}
