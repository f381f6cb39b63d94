/*
 * ORMLite row for one conversation group per user, keyed by a generated id and linked to a
 * message.
 */
package com.quadavan.hiyd.message.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "message_group")
public class Group implements Serializable {

    /**
     * Generated row id; message_message.group_id stores this value, not groupId.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public long id;

    /**
     * External group id, unique only together with userId in the DAO lookups.
     */
    @DatabaseField(columnName = "group_id")
    public String groupId;

    @DatabaseField(columnName = "user_id")
    public String userId;

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "icon")
    public String icon;

    /**
     * Foreign key to a Message, loaded automatically when the group is read.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = "message_id",
            foreignAutoRefresh = true)
    public Message message;

    @DatabaseField(columnName = "update_time")
    public long updateTime;

    @DatabaseField(columnName = "last_view_id")
    public long last_view_id;

    /**
     * Stored column that findAndFillUnread overwrites in memory with a fresh count.
     */
    @DatabaseField(columnName = "unread")
    public long unread;
}
