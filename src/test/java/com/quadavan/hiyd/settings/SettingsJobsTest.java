/*
 * Opens the settings hub after Session.signUp and follows three of its rows: the coach dialog, the
 * training reminder page and the cache manager. A row click only records an intent under
 * Robolectric, so next takes that intent, checks its target class and builds the activity. The
 * checks then look past the screen to where the result is stored: preferences and an application
 * static, the shadow AlarmManager's scheduled alarms, and the bytes left in the cache directory.
 */
package com.quadavan.hiyd.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.library.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** The settings screens through their screens, opened from the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static SettingActivity_ openSettings() throws Exception {
        // Session.signUp runs first so the hub opens with a user in place.
        Session.signUp();
        return Robolectric.buildActivity(SettingActivity_.class).setup().get();
    }

    /** The activity the hub's row started, brought up. */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // Asserting the class before building makes a row that opens the wrong screen fail
        // clearly, instead of building an activity from an unrelated intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A depth-first search that tests the root before its children and returns the first view of
     * the type, or null. It finds the dialog's TimePicker, which is looked up by class and not by
     * id.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The coach picked in the dialog is shown and kept for the course videos. */
    @Test
    public void coachGenderSaved() throws Exception {
        SettingActivity_ settings = openSettings();
        settings.findViewById(R.id.coach).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is expected to pick the value 2, shown as "女".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs posted work so the label and preferences are updated before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("女", settings.coachGender.getText().toString());
        assertEquals(2, (int) new UserPrefs_(settings).coach().get());
        // The pref and the HiApplication static are both checked, since the two must agree.
        assertEquals(2, HiApplication.COACH_GENDER);
    }

    /** The reminder switched on, its time changed, then switched off: the one alarm the platform holds follows. */
    @Test
    public void reminderSetChangedCancelled() throws Exception {
        SettingActivity_ settings = openSettings();
        settings.findViewById(R.id.trainingAlarm).performClick();
        PageActivity_ page = next(settings, PageActivity_.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SwitchCompat on = page.findViewById(R.id.switchCompat);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));

        on.setChecked(true);
        // Switching on schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Android 12+ refuses a PendingIntent with neither mutability flag from an app targeting it (the test host doesn't)
        int flags = shadowOf(alarms.peekNextScheduledAlarm().operation).getFlags();
        assertTrue(page.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S
                || (flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getIntervalMs());

        page.findViewById(R.id.time_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(7);
        picker.setMinute(30);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Still a single alarm, so changing the time replaces the earlier alarm instead of adding
        // a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        // Minute 28 or 29 is accepted for 07:30, so the alarm fires one to two minutes before the
        // time shown.
        assertTrue(at.get(Calendar.MINUTE) == 28 || at.get(Calendar.MINUTE) == 29);
        // The label is a morning marker, an ideographic space (U+3000), then a zero-padded 07:30.
        assertEquals("上午\u300007:30", ((TextView) page.findViewById(R.id.time)).getText().toString());

        on.setChecked(false);
        // Switching off cancels the alarm and hides the time row.
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(View.GONE, page.findViewById(R.id.time_layout).getVisibility());
    }

    /** The cache row shows what the app's cache holds, and nothing once it is cleared. */
    @Test
    public void cacheSizeBeforeAndAfterDeleting() throws Exception {
        SettingActivity_ settings = openSettings();
        Context app = RuntimeEnvironment.getApplication();
        // Both directories are emptied so that the 300 KB file written next is all the cache
        // holds.
        FileUtils.deleteFolderFile(app.getFilesDir().getAbsolutePath(), false);
        FileUtils.deleteFolderFile(app.getCacheDir().getAbsolutePath(), false);
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.bin"))) {
            // 300 * 1024 = 307200 bytes, which the row shows as "300.00KB": the byte count divided
            // by 1024, with two decimals.
            out.write(new byte[300 * 1024]);
        }
        settings.findViewById(R.id.cacheManagerTv).performClick();
        CacheManagerActivity_ cache = next(settings, CacheManagerActivity_.class);
        RecyclerView list = cache.findViewById(R.id.recyclerView);
        // The sizes are computed in the background, so this polls until the first row shows the
        // expected text.
        Session.waitFor(() -> list.getChildCount() > 0
                && "300.00KB".equals(((TextView) list.getChildAt(0).findViewById(R.id.size)).getText().toString()));

        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.waitFor(() -> {
            // Nothing lays the list out on its own here, so it is measured and laid out at
            // 1080x1920 on each poll to rebind its rows with the updated size.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return "0B".equals(((TextView) list.getChildAt(0).findViewById(R.id.size)).getText().toString());
        });
        // The directory on disk is empty too, not only the label.
        assertEquals(0, FileUtils.getFolderSize(app.getCacheDir()));
    }
}
