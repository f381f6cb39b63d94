/*
 * Connects ResourceService to the app's ORMLite DatabaseHelper and to intents. On creation it
 * obtains the helper and builds the three DAOs, and onDestroy gives the helper back.
 * onHandleIntent turns "mapping" and "delete" actions and their extras into calls on the parent's
 * methods on the worker thread. IntentBuilder_ writes the extras under the same keys the handler
 * reads.
 */
package com.quadavan.hiyd.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.training.db.entity.Course;
import com.quadavan.hiyd.training.db.entity.CourseResource;
import com.quadavan.hiyd.training.db.entity.Resource;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ResourceService_
    extends ResourceService
{

    public final static String ACTION_MAPPING = "mapping";
    public final static String ACTION_DELETE = "delete";
    public final static String COURSE_ID_EXTRA = "courseId";
    public final static String COURSE_NAME_EXTRA = "courseName";
    public final static String RESOURCES_EXTRA = "resources";
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate() {
        // init_ runs before super.onCreate, so the DAOs exist before the first intent is handled.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        if (intent == null) {
            return ;
        }
        final String action = intent.getAction();
        if (ACTION_MAPPING.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            // With no extras the intent is dropped; a mapping intent without extras falls through
            // to the delete check, which doesn't match.
            if (extras_ != null) {
                // getLong gives 0 when the id extra is absent.
                final long courseId = extras_.getLong(COURSE_ID_EXTRA);
                final String courseName = extras_.getString(COURSE_NAME_EXTRA);
                // The list travels as a Serializable extra, so its elements have to be
                // serializable too.
                final ArrayList<DownloadResource.Resource> resources = ((ArrayList<DownloadResource.Resource> ) extras_.getSerializable(RESOURCES_EXTRA));
                super.mapping(courseId, courseName, resources);
                return ;
            }
        }
        if (ACTION_DELETE.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_ != null) {
                final long courseId = extras_.getLong(COURSE_ID_EXTRA);
                super.delete(courseId);
                return ;
            }
        }
    }

    public static ResourceService_.IntentBuilder_ intent(Context context) {
        return new ResourceService_.IntentBuilder_(context);
    }

    /**
     * A DAO that can't be created is only logged, and that field stays null.
     */
    private void init_() {
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            this.courseDao = new RuntimeExceptionDao<Course, Long>(databaseHelper_.getDao(Course.class));
        } catch (SQLException e) {
            Log.e("ResourceService_", "Could not create DAO courseDao", e);
        }
        try {
            this.resourceDao = new RuntimeExceptionDao<Resource, String>(databaseHelper_.getDao(Resource.class));
        } catch (SQLException e) {
            Log.e("ResourceService_", "Could not create DAO resourceDao", e);
        }
        try {
            this.courseResourceDao = new RuntimeExceptionDao<CourseResource, Long>(databaseHelper_.getDao(CourseResource.class));
        } catch (SQLException e) {
            Log.e("ResourceService_", "Could not create DAO courseResourceDao", e);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the getHelper in init_, letting OpenHelperManager close the database once no
        // user holds it.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<ResourceService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ResourceService_.class);
        }

        /**
         * Packs the three mapping arguments under the keys onHandleIntent reads for the "mapping"
         * action.
         */
        public ResourceService_.IntentBuilder_ mapping(long courseId, String courseName, ArrayList<DownloadResource.Resource> resources) {
            action(ACTION_MAPPING);
            super.extra(COURSE_ID_EXTRA, courseId);
            super.extra(COURSE_NAME_EXTRA, courseName);
            super.extra(RESOURCES_EXTRA, resources);
            return this;
        }

        /**
         * Only the course id is sent; delete works out the files from the stored links.
         */
        public ResourceService_.IntentBuilder_ delete(long courseId) {
            action(ACTION_DELETE);
            super.extra(COURSE_ID_EXTRA, courseId);
            return this;
        }

    }

}
