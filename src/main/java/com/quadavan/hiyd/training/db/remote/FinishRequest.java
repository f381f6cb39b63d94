/*
 * Builds the payload that reports a finished training day and queues it for upload.
 * createFinishRequest totals the steps' calories and fills a FinishWorkout. reportData then stamps
 * the finished flag, serializes the whole request into the report directory and starts
 * ReportFinishService_.
 */
package com.quadavan.hiyd.training.db.remote;

import android.content.Context;

import com.quadavan.hiyd.training.ReportFinishService_;
import com.quadavan.hiyd.training.db.local.TrainingReport;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SerializableUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class FinishRequest implements Serializable {
    public long joinId;
    public int finished;
    public FinishWorkout workout;
    public ArrayList<TrainingReport> steps;//动作
    public long time;
    public String uid;
    public String uuid;
    public boolean isLoop;

    public ArrayList<String> jyUids;

    public static FinishRequest createFinishRequest(long courseId, int day, long costTime, ArrayList<TrainingReport> cr, long joinId){
        float calorie = 0;

        if(cr != null) {
            for (TrainingReport c : cr) {
                calorie += c.calorie;
            }
        }
        FinishRequest frs = new FinishRequest();
        FinishWorkout workout = new FinishWorkout();
        workout.workoutId = 0;
        workout.courseId = courseId;
        // The day argument counts from 0, while the workout's day counts from 1.
        workout.day = day + 1;
        // Converts milliseconds to whole seconds, rounded: 1500 gives 2.
        workout.costTime = Math.round(costTime * 1f / 1000);
        workout.actionGroup = cr.size();
        workout.calorie = Math.round(calorie);
        frs.workout = workout;
        frs.steps = cr;
        frs.time = System.currentTimeMillis();
        frs.joinId = joinId;
        frs.uid = BaseApplication.APP_UID;
        frs.uuid = UUID.randomUUID().toString();

        return frs;
    }

    public void reportData(Context context, int finished){
        if(steps == null || workout == null) return;
        this.finished = finished;
        // The file name joins courseId, day and the current time, for example 12-3-<millis>, so
        // repeated reports of one day get separate files.
        File file = new File(FileUtils.getFileDir(context, "report"), String.format("%d-%d-%d", workout.courseId, workout.day, System.currentTimeMillis()));
        SerializableUtils.output(file, this);
        // Started only after the file is written, so the request is on disk when the service runs.
        ReportFinishService_.intent(context).post().start();
    }
}
