/*
 * Keeps the local database record of which downloaded files belong to which course, and deletes a
 * course's files when no other course links to them. mapping upserts the course and its resources
 * and adds missing links in one batch task. delete counts links per resource, removes files linked
 * only to the given course, then deletes that course's links and the course row.
 */
package com.quadavan.hiyd.training;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quadavan.hiyd.training.db.entity.Course;
import com.quadavan.hiyd.training.db.entity.CourseResource;
import com.quadavan.hiyd.training.db.entity.Resource;
import com.quadavan.hiyd.training.event.ResourceClearEvent;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ResourceService extends IntentService{

    /**
     * The three DAOs are assigned by ResourceService_ when the service is created.
     */
    RuntimeExceptionDao<Course, Long> courseDao;
    RuntimeExceptionDao<Resource, String> resourceDao;
    RuntimeExceptionDao<CourseResource, Long> courseResourceDao;

    public ResourceService() {
        super("ResourceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Null or empty resources leave the database unchanged, the course row included.
     */
    public void mapping(final long courseId, final String courseName, final ArrayList<DownloadResource.Resource> resources){
        if(resources == null || resources.isEmpty()){
            return;
        }

        courseDao.callBatchTasks(new Callable<Course>() {
            @Override
            public Course call() throws Exception {
                Course course = new Course();
                course.id = courseId;
                course.name = courseName;
                courseDao.createOrUpdate(course);
                for (DownloadResource.Resource resource : resources) {
                    // The resource key is the file name and its type the parent directory name, so
                    // a path ending in video/a.mp4 gives name a.mp4 and fileType video.
                    File file = new File(resource.local);
                    Resource res = new Resource();
                    res.name = file.getName();
                    res.fileType = file.getParentFile().getName();
                    res.size = resource.size;
                    resourceDao.createOrUpdate(res);
                    // A link is created only when none exists, so mapping a course twice keeps
                    // delete's counts correct.
                    if (courseResourceDao.queryBuilder().where().eq("course_id", course.id).and().eq("resource_id", res.name).queryForFirst() == null) {
                        CourseResource cr = new CourseResource();
                        cr.course = course;
                        cr.resource = res;
                        courseResourceDao.create(cr);
                    }
                }
                return course;
            }
        });

    }

    /**
     * Files are picked from the link counts before this course's links are deleted; reversing the
     * order would miss them.
     */
    public void delete(long courseId) {
        // Each row holds course_id, resource_id and the link count; with a count of 1 the group
        // has one row, so its course_id is the only course using that file.
        GenericRawResults<String[]> rawResults =
            resourceDao.queryRaw("select cr.course_id, cr.resource_id ," +
                " count(cr.resource_id) a" +
                " from training_course_resource cr " +
                " group by cr.resource_id");

        if (rawResults != null) {
            File dir = FileUtils.getFileDir(BaseApplication.app, "resources");
            for (String[] resultArray : rawResults) {
                if (String.valueOf(courseId).equals(resultArray[0])) {
                    long count = Long.parseLong(resultArray[2]);
                    if (count == 1) {//if count == 1 which means this should be deleted
                        String res_id = resultArray[1];
                        Resource resource = resourceDao.queryForId(res_id);
                        if (resource != null) {
                            File file = new File(dir, resource.fileType + "/" + resource.name);
                            Log.d("ResourceService", "delete course file: " + file.getAbsolutePath());
                            file.delete();
                        }
                    }
                }
            }

            try {
                rawResults.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DeleteBuilder<CourseResource, Long> deleteBuilder = courseResourceDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("course_id", courseId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        courseDao.deleteById(courseId);
        // Posted even when no files or links were found.
        EventBus.getDefault().post(new ResourceClearEvent());
    }

}
