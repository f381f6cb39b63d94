/*
 * Runs the first exercise group of a course day through VideoActivity_, feeding its clock by hand,
 * then checks the finish screen, the report queued on disk and the upload of that report.
 * runUpload takes the service start the app recorded and calls onHandleIntent directly on the test
 * thread. queued lists the app's "report" folder, which holds one file per waiting report. Once
 * the upload is done, the server's day report must hold exactly one record, with the 120 s played.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.training.activity.TrainingFinishActivity_;
import com.quadavan.hiyd.training.activity.VideoActivity_;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.library.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** A guided workout done and its report uploaded in the background. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {

    /** Runs the report upload the app started, as the system would. */
    static void runUpload() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        // The next started service must be the report upload. Calling onHandleIntent directly
        // makes the upload finish before this method returns.
        assertEquals(ReportFinishService_.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ReportFinishService_.class, intent).create().get().onHandleIntent(intent);
    }

    static File[] queued() {
        File[] files = FileUtils.getFileDir(RuntimeEnvironment.getApplication(), "report").listFiles();
        // listFiles gives null when the folder doesn't exist yet, and that is read as nothing
        // queued.
        return files == null ? new File[0] : files;
    }

    /**
     * Two minutes of a one-exercise workout end on the finish screen, whose report is
     * queued, uploaded once and shown in today's report on the server.
     */
    @Test
    public void finishedWorkoutIsRecordedOnce() throws Exception {
        Trainee trainee = Trainee.signUp();
        JSONArray day = trainee.data("/course/getDayInfo.do?courseId=3&day=1").getJSONArray("mCourseDays").getJSONObject(0).getJSONArray("exerciseGroups");
        // Only the first group is kept, so the workout is a single exercise. The groups go through
        // their JSON text to become ExerciseGroup objects.
        ArrayList<ExerciseGroup> groups = new ArrayList<>(JSON.parseArray(day.toJSONString(), ExerciseGroup.class).subList(0, 1));
        VideoActivity_ video = Robolectric.buildActivity(VideoActivity_.class,
                VideoActivity_.intent(RuntimeEnvironment.getApplication()).id(3).dayIndex(0).exerciseGroups(groups).get()).setup().get();
        Session.waitFor(() -> true);
        // the coach's clock: two minutes, then the end of the exercise
        for (int i = 0; i < 120; i++) video.onSecond(i);
        video.onExerciseEnd();
        // The finish screen starts asynchronously, so the test waits for the intent before
        // building the screen. peek leaves the intent in place for next to take.
        Session.waitFor(() -> shadowOf(video).peekNextStartedActivity() != null);
        TrainingFinishActivity_ finish = Trainee.next(video, TrainingFinishActivity_.class);
        assertTrue(Trainee.texts(finish.findViewById(com.quadavan.hiyd.R.id.viewpager)).toString().contains("完成 1 个动作"));
        // Before the upload, the finished workout sits on disk as exactly one report file.
        assertEquals(1, queued().length);

        runUpload();
        // The queue is empty after the upload runs, so the sent report file is gone.
        assertEquals(0, queued().length);
        JSONObject today = trainee.data("/user/getReport4Day.do").getJSONObject("userStatDay");
        JSONObject record = today.getJSONArray("records").getJSONObject(0);
        assertEquals("全身拉伸", record.getString("name"));
        assertEquals(120, record.getLongValue("costTime"));
        // A single record shows the workout was reported only once.
        assertEquals(1, today.getJSONArray("records").size());
    }
}
