/*
 * onCreate seeds StepsCounterTask.steps from today's stored row and registers for step-counter
 * readings, or stops the service at once on a phone without that sensor. Each reading loads
 * today's row, adjusts its baseline, derives the steps as reading minus baseline, saves the row
 * and publishes the count. The count is published through the static StepsCounterTask.steps and a
 * StepsCountEvent on EventBus.
 */
package com.quadavan.hiyd.training;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.quadavan.hiyd.training.db.dao.StepsCountDao;
import com.quadavan.hiyd.training.db.entity.StepsCount;
import com.quadavan.hiyd.training.event.StepsCountEvent;
import com.quadavan.library.BaseApplication;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the signed-in user's steps of the day from the phone's step counter. The sensor gives the
 * steps since the phone started, so the first reading of a day (or the first after a restart, when
 * the sensor begins again from 0) becomes the day's baseline, kept with the count in the day's
 * StepsCount row.
 */
public class StepsCounterService extends Service implements SensorEventListener {

    /**
     * Set by the subclass before onCreate runs; today() depends on it.
     */
    StepsCountDao stepsCountDao;
    SensorManager sensorManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager is treated the same as a missing step counter.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            stopSelf();
            return;
        }
        // Seeds the shared count from the stored row, so readers see today's steps before the
        // first sensor reading arrives.
        StepsCounterTask.steps = today().steps;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, so counting
        // resumes.
        return START_STICKY;
    }

    StepsCount today() {
        // Rows are keyed by the yyyy-MM-dd form of the current time in the default time zone.
        // After midnight the key changes and readings go to the new day's row.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        return stepsCountDao.getStepsByDayAndUid(day, BaseApplication.APP_UID);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor's float running total is truncated to an int.
        int total = (int) event.values[0];
        StepsCount stepsCount = today();
        // A row with initial -1 has no baseline yet. The baseline is set so the steps already
        // stored are kept. For example, with 200 stored and a reading of 5000, initial becomes
        // 4800 and steps stays 200.
        if (stepsCount.initial == -1) {
            stepsCount.initial = total - stepsCount.steps;
        } else if (total < stepsCount.initial + stepsCount.steps) {
            // the counter began again from 0: what it reads now comes on top of the day's steps
            stepsCount.initial = -stepsCount.steps;
        }
        // Example after a restart: initial is 5000 with 10 steps, then a reading of 30 arrives.
        // Since 30 < 5010, initial becomes -10 and steps becomes 30 - (-10) = 40.
        stepsCount.steps = total - stepsCount.initial;
        // The row is saved on every reading, so the baseline and count survive a restart of the
        // service.
        stepsCountDao.put(stepsCount);
        StepsCounterTask.steps = stepsCount.steps;
        EventBus.getDefault().post(new StepsCountEvent(stepsCount.steps, stepsCount.initial));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
