/*
 * ORMLite entity for the badge table: a caller-chosen id as primary key, the owning user id, the
 * badge picture and the badge title text.
 */
package com.quadavan.hiyd.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "badge")
public class Badge implements Serializable {
    @DatabaseField(columnName = "id" ,id = true)
    public long id;
    @DatabaseField(columnName = "user_id")
    public String userId;
    @DatabaseField(columnName = "pic")
    public String pic; //勋章图片
    @DatabaseField(columnName = "text")
    public String text; //勋章标题
}
