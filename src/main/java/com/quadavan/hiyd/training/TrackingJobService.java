/*
 * When the system starts this job, it fetches the shared Tracking through Tracking_.getInstance_
 * and re-arms its location client; returning true leaves the job running, and onStopJob asks for
 * no reschedule.
 */
package com.quadavan.hiyd.training;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.orhanobut.logger.Logger;

public class TrackingJobService extends JobService {


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.d("跑步任务...进行中");

        Tracking tracking = Tracking_.getInstance_(getApplicationContext());
        tracking.startLocation();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
