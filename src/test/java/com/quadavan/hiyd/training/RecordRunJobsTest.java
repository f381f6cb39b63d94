package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.training.activity.RunActivity_;
import com.quadavan.hiyd.training.activity.RunDetailActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** A run recorded from the location fixes, then uploaded and stored. */
@RunWith(RobolectricTestRunner.class)
public class RecordRunJobsTest {

    static AMapLocation fix(double lat, double lng, float accuracy) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setSpeed(3);
        l.setErrorCode(0);
        return l;
    }

    /** Fixes northwards along a meridian: the distance is the sum of their steps; the run is stored with it and its pace checked. */
    @Test
    public void recordedRunIsStored() throws Exception {
        Trainee trainee = Trainee.signUp();
        Application app = RuntimeEnvironment.getApplication();
        RunActivity_ run = Robolectric.buildActivity(RunActivity_.class).setup().get();
        // the platform refuses what the manifest doesn't declare; the user allows the rest
        ShadowActivity.PermissionsRequest asked = shadowOf(run).getLastRequestedPermission();
        List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = declared.contains(asked.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (answers[i] == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
        }
        run.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // the location client is started (in its own time)
        Session.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("com.amap.api.location.APSService", shadowOf(app).peekNextStartedService().getComponent().getClassName());
        Field f = run.getClass().getSuperclass().getDeclaredField("tracking");
        f.setAccessible(true);
        Tracking tracking = (Tracking) f.get(run);

        run.findViewById(R.id.start_run).performClick();
        // the countdown before the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(tracking.isRunning());

        // the first precise fix is the start; then 20 steps of 0.0005 degrees of latitude
        tracking.onLocationChanged(fix(39.9, 116.4, 5));
        double lat = 39.9;
        float expected = 0;
        for (int i = 0; i < 20; i++) {
            double next = lat + 0.0005;
            expected += AMapUtils.calculateLineDistance(new LatLng(lat, 116.4), new LatLng(next, 116.4));
            Thread.sleep(5);
            tracking.onLocationChanged(fix(next, 116.4, 10));
            lat = next;
        }
        // a fix too imprecise to count
        tracking.onLocationChanged(fix(lat + 0.01, 116.4, 80));
        assertEquals(expected, tracking.getTotalDistance(), 0.5f);
        assertEquals(1112, tracking.getTotalDistance(), 3);

        run.findViewById(R.id.stop_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.waitFor(() -> shadowOf(run).peekNextStartedActivity() != null);
        assertEquals(RunDetailActivity_.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());

        // the queued run goes up in the background
        // (the location client has started its own service too)
        Intent upload;
        do {
            upload = shadowOf(app).getNextStartedService();
        } while (!ReportFinishService_.class.getName().equals(upload.getComponent().getClassName()));
        Robolectric.buildService(ReportFinishService_.class, upload).create().get().onHandleIntent(upload);
        JSONObject list = trainee.data("/track/list.do");
        assertEquals(Math.round(Math.floor(expected)), list.getLongValue("totalSpace"));
        JSONObject stored = list.getJSONArray("list").getJSONObject(0).getJSONArray("tracks").getJSONObject(0);
        assertEquals(Math.round(Math.floor(expected)) * 3 / 50, stored.getIntValue("calorie"));
        // its kilometre took far under 131 s: marked as beyond a runner's pace
        assertEquals(0, stored.getIntValue("state"));
    }
}
