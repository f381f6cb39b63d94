/*
 * ORMLite entity for search_keyword rows with a generated id, a type and a value; name and
 * viewType carry no DatabaseField, so they exist only in memory.
 */
package com.quadavan.hiyd.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "search_keyword")
public class SearchKeyword implements Serializable {
    public static final int VIEW_TYPE_LABEL = 100;
    public static final int VIEW_TYPE_REMOVE = 200;

    @DatabaseField(columnName = "id", generatedId = true)
    public long id;

    public String name;
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField(columnName = "value")
    public String value;

    public int viewType;
}
