/*
 * Checks that BaseApplication counts started activities and posts OnForegroundEvent on EventBus
 * only when the count rises from none. A Counter subscriber tallies the events while Robolectric
 * activities start and stop, and isForeground and isBackground are read in between.
 */
package com.quadavan.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadavan.library.event.OnForegroundEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    /**
     * EventBus finds onEvent by its name and parameter type, so each OnForegroundEvent posted
     * while registered adds one to foreground.
     */
    public static class Counter {
        int foreground;

        public void onEvent(OnForegroundEvent event) {
            foreground++;
        }
    }

    private final Counter counter = new Counter();

    @After
    public void tearDown() {
        // EventBus.getDefault() is shared by every test in the process, so the subscriber is
        // removed after each one, or later posts would still reach it.
        EventBus.getDefault().unregister(counter);
    }

    /** Coming back to the foreground is posted once, not for each activity that starts. */
    @Test
    public void foregroundPostedWhenFirstActivityStartsAgain() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(counter);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // A second activity starts and stops while the first stays started, so the count never
        // returns to zero and no second event is posted.
        Robolectric.buildActivity(Activity.class).setup().stop();
        assertEquals(1, counter.foreground);
        assertTrue(app.isForeground());

        // Stopping the only started activity leaves none, which puts the app in the background.
        first.pause().stop();
        assertTrue(app.isBackground());

        // Starting from the background again is what posts the second event.
        first.restart().start().resume();
        assertEquals(2, counter.foreground);
        assertTrue(app.isForeground());
    }
}
