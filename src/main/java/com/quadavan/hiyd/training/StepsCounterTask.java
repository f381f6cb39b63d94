/*
 * Decides whether to start step counting, and keeps the counts that the service and the rest of
 * the app share through static fields.
 */
package com.quadavan.hiyd.training;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quadavan.library.util.SharedPrefUtils;

/**
 * Holds the signed-in user's step count for today, which StepsCounterService keeps up to date, and
 * the day's step target of the walking task. startJob starts the counting, on a phone that has a
 * step counter and while counting is on in the step settings.
 */
public class StepsCounterTask {

    /** Pref key of the step settings' on/off switch; counting is on until the user turns it off. */
    public static final String STEP_OPEN = "step_counter_open";

    /**
     * Written by StepsCounterService when it starts and on every reading. Because it is static,
     * every instance and StepsCounterTask_ see the same value.
     */
    public static int steps;
    public static int target;

    public void startJob(Context context) {
        // Counting runs unless the switch was saved as false. With no saved value, the default
        // true applies.
        if (!SharedPrefUtils.get(STEP_OPEN, true)) {
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Checking the sensor here avoids starting a service that would stop itself straight away.
        if (sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) == null) {
            return;
        }
        // Starts StepsCounterService_, the subclass that creates the DAO. Calling this while the
        // service is running does not create a second instance.
        context.startService(new Intent(context, StepsCounterService_.class));
    }
}
