/*
 * Tests the storage helpers against a Robolectric application. SharedPrefUtils values go through
 * the default preferences with the type of the default they are read with, and SerializableUtils
 * writes objects by key or to a file and loads them back.
 */
package com.quadavan.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.preference.PreferenceManager;

import com.quadavan.library.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The config runs a plain Application, so BaseApplication.app is set by hand before each
        // test to the application that the helpers under test will see.
        BaseApplication.app = app;
    }

    /** Each value comes back with the type of the default it is read with; remove brings the default back. */
    @Test
    public void sharedPrefValuesKeepTheirType() {
        SharedPrefUtils.put("MAIN_TAB", 7);
        SharedPrefUtils.put("PLAN_SHARE_QZONE", true);
        SharedPrefUtils.put("trackStart", 1234567890123L);
        SharedPrefUtils.put("volume", 0.5f);
        SharedPrefUtils.put("task_playgame", "20240101");

        // Reading into an int local fixes the generic type from the int default.
        int tab = SharedPrefUtils.get("MAIN_TAB", 0);
        assertEquals(7, tab);
        assertEquals(true, SharedPrefUtils.get("PLAN_SHARE_QZONE", false));
        assertEquals(1234567890123L, (long) SharedPrefUtils.get("trackStart", 0L));
        assertEquals(0.5f, SharedPrefUtils.get("volume", 0.2f), 0f);
        assertEquals("20240101", SharedPrefUtils.get("task_playgame", ""));
        // stored in the app's default preferences, where the rest of the app can see them
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("MAIN_TAB", 0));

        SharedPrefUtils.remove("trackStart");
        // After removal, the key reads as the default given, here 42, not the old value.
        assertEquals(42L, (long) SharedPrefUtils.get("trackStart", 42L));
    }

    @Test
    public void serializedValuesSurviveAndMissingLoadsAsNull() {
        SerializableUtils.output(app, "location", "杭州市");
        assertEquals("杭州市", SerializableUtils.load(app, "location", String.class));

        // Writes to an explicit file under the run directory instead of a key.
        File file = new File(FileUtils.getFileDir(app, "run"), "uuid-1");
        SerializableUtils.output(file, 12);
        assertEquals(Integer.valueOf(12), SerializableUtils.load(file, Integer.class));

        // A key never written loads as null and does not throw.
        assertNull(SerializableUtils.load(app, "Agreement", Integer.class));
    }
}
