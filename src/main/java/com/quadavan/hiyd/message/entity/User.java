/*
 * ORMLite row for a message sender, keyed by a string id, with avatar, nickname and gender.
 */
package com.quadavan.hiyd.message.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "user")
public class User implements Serializable {

    @DatabaseField(columnName = "id", id = true)
    public String id;

    /**
     * Not a database column, so it is empty when read back from the table; createUser sets it
     * equal to id.
     */
    public String uid;

    @DatabaseField(columnName = "head")
    public String head;

    @DatabaseField(columnName = "nick")
    public String nick;

    @DatabaseField(columnName = "gender")
    public int gender;
}
