/*
 * Checks the run list against runs posted straight to the track API, and the background step
 * counter against a shadow step sensor. run() posts minimal tracks, and the list test reads the
 * total and a month header before hiding one run. The step test starts the job, creates its
 * service, sends sensor readings, and reads both the static StepsCounterTask.steps and the stored
 * StepsCount rows. It then turns counting off and checks that no service starts.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.training.activity.RunListActivity_;
import com.quadavan.hiyd.training.db.entity.StepsCount;
import com.quadavan.library.util.SharedPrefUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/** The list of runs, and the steps counted in the background. */
@RunWith(RobolectricTestRunner.class)
public class RunJobsTest {

    static void run(Trainee trainee, int space, int costTime, long endTime) throws Exception {
        // A single-point track is enough content for the server to store the run.
        String content = "[{\"latitude\":39.9,\"longitude\":116.4,\"speed\":3,\"bearing\":0,\"distance\":0,\"time\":0}]";
        // Posts space metres over costTime seconds ending at endTime, with calories space × 3 /
        // 50, e.g. 3000 m gives 180; startTime is endTime less costTime in milliseconds.
        assertEquals(0, trainee.api("/track/add.do", "space=" + space + "&pace=360000&costTime=" + costTime + "&calorie=" + space * 3 / 50
                + "&startTime=" + (endTime - costTime * 1000L) + "&endTime=" + endTime + "&state=1&content=" + Trainee.enc(content)).getIntValue("code"));
    }

    /** The runs are listed by month with the total distance; a long press hides one on the server. */
    @Test
    public void runsListedAndOneHidden() throws Exception {
        Trainee trainee = Trainee.signUp();
        long now = System.currentTimeMillis();
        // 3000 m in 1080 s an hour ago and 5000 m in 1800 s now: 8000 m, shown as 8.0公里.
        run(trainee, 3000, 1080, now - 3600_000);
        run(trainee, 5000, 1800, now);
        RunListActivity_ runs = Robolectric.buildActivity(RunListActivity_.class).setup().get();
        Session.waitFor(() -> Trainee.texts(runs.findViewById(R.id.totalSpace)).toString().contains("8.0公里"));
        RecyclerView list = runs.findViewById(R.id.recyclerView);
        // Three rows, one month header and two runs, so index 1 is the newest run.
        Session.waitFor(() -> Trainee.layout(list).getChildCount() == 3);
        // a month header, with the month's pace: 2880 s over 8 km, then the newest run
        assertTrue(Trainee.texts(list.getChildAt(0)).contains("6′ 0″配速"));
        // Hiding the 5000 m run leaves 3000 m on the server, which the poll below waits for.
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.waitFor(() -> {
            try {
                return trainee.data("/track/list.do").getLongValue("totalSpace") == 3000;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * With a step counter on the phone the job counts the day's steps from the first reading,
     * keeps them in the day's row and goes on after the counter starts again from 0 (a restart);
     * with counting turned off the job starts nothing.
     */
    @Test
    public void stepsCountedFromTheFirstReading() throws Exception {
        Session.signUp();
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowSensors.addSensor(counter);

        // With a step counter present and counting on, startJob starts StepsCounterService_.
        StepsCounterTask_.getInstance_(app).startJob(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(StepsCounterService_.class.getName(), intent.getComponent().getClassName());
        // Only create() is run; the readings below go to the listeners registered by then.
        ServiceController<StepsCounterService_> service = Robolectric.buildService(StepsCounterService_.class, intent).create();
        // The first reading, 12000, is the baseline, so after 12400 the day's count is 400.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{12000}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{12400}).build());
        assertEquals(400, StepsCounterTask.steps);
        // the phone restarted: its counter begins again
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{30}).build());
        assertEquals(430, StepsCounterTask.steps);
        // The day keeps a single row, updated to 430 rather than added again.
        List<StepsCount> rows = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(StepsCount.class).queryForAll();
        assertEquals(1, rows.size());
        assertEquals(430, rows.get(0).steps);
        service.destroy();

        // With STEP_OPEN false, startJob queues no service, so getNextStartedService returns null.
        SharedPrefUtils.put(StepsCounterTask.STEP_OPEN, false);
        StepsCounterTask_.getInstance_(app).startJob(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
