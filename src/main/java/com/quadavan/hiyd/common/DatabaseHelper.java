/*
 * Creates and migrates the app's local SQLite database through OrmLite, with one table per entity
 * class. On a fresh install onCreate builds every table. On a version bump onUpgrade runs each
 * step whose threshold is above the stored version, in ascending order, so a database several
 * versions behind gets every later step. SQL failures on either path are logged and not rethrown.
 */
package com.quadavan.hiyd.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quadavan.hiyd.common.entity.Badge;
import com.quadavan.hiyd.common.entity.SearchKeyword;
import com.quadavan.hiyd.message.entity.Group;
import com.quadavan.hiyd.message.entity.Message;
import com.quadavan.hiyd.message.entity.User;
import com.quadavan.hiyd.training.db.entity.Course;
import com.quadavan.hiyd.training.db.entity.CourseResource;
import com.quadavan.hiyd.training.db.entity.Resource;
import com.quadavan.hiyd.training.db.entity.StepsCount;
import com.quadavan.hiyd.training.db.entity.Track;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "hiyd.db";
    
    /**
     * Raising this value makes the platform call onUpgrade with the stored and new versions, so
     * each schema change needs a matching oldVersion check below.
     */
    private static final int DATABASE_VERSION = 13;
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
        	Log.i(DatabaseHelper.class.getName(), "onCreate");
        	// Every entity must be listed here as well as in onUpgrade, because a fresh install
        	// never runs onUpgrade.
        	TableUtils.createTable(connectionSource, Group.class);
        	TableUtils.createTable(connectionSource, User.class);
        	TableUtils.createTable(connectionSource, Message.class);
        	
        	
        	TableUtils.createTable(connectionSource, Course.class);
        	TableUtils.createTable(connectionSource, Resource.class);
        	TableUtils.createTable(connectionSource, CourseResource.class);
        	TableUtils.createTable(connectionSource, StepsCount.class);
        	TableUtils.createTable(connectionSource, Badge.class);
        	TableUtils.createTable(connectionSource, SearchKeyword.class);
        	TableUtils.createTable(connectionSource, Track.class);

        	
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
        	Log.i(DatabaseHelper.class.getName(), "onUpgrade");
        	// Below version 8 the older tables are dropped with errors ignored, so a missing table
        	// does not abort the step. onCreate then recreates the tables from the current entity
        	// classes.
        	if(oldVersion < 8){
        		TableUtils.dropTable(connectionSource, Group.class, true);
                TableUtils.dropTable(connectionSource, User.class, true);
                TableUtils.dropTable(connectionSource, Message.class, true);
                
                TableUtils.dropTable(connectionSource, Course.class, true);
                TableUtils.dropTable(connectionSource, Resource.class, true);
                TableUtils.dropTable(connectionSource, CourseResource.class, true);
                TableUtils.dropTable(connectionSource, StepsCount.class, true);
                
                onCreate(database, connectionSource);
        	}
        	// The checks are independent, not exclusive: a database at version 9 skips the drop
        	// and then runs the steps for 10, 11, 12 and 13 in that order.
        	if(oldVersion < 10){
        		TableUtils.createTable(connectionSource, Badge.class);
        	}
        	if(oldVersion < 11){
        		TableUtils.createTable(connectionSource, SearchKeyword.class);
        	}
        	if(oldVersion < 12){
        		// Raw SQL adds the column in place, so existing steps_count rows keep their data
        		// and get -1 in the new column.
        		database.execSQL("ALTER TABLE steps_count ADD COLUMN initial INTEGER default -1");
        	}
        	if(oldVersion < 13){
        		TableUtils.createTable(connectionSource, Track.class);
        	}
        } catch (SQLException e) {
            // An exception ends the remaining steps at that point; it is only logged.
            Log.e(DatabaseHelper.class.getName(), "Can't Upgrade database", e);
            e.printStackTrace();
        }
    }
}
