/*
 * Drives the app by hand under Robolectric rather than checking it. The runner skips the class
 * unless the start system property is true, and on 64-bit x86 it switches Robolectric to native
 * graphics so screens can be rendered. The single test starts the backend, then twice builds the
 * launcher activity and follows the chain of started intents, building each new activity from the
 * intent the one before it queued. Every screen is settled by pumping the main looper, then its
 * visible texts and any newly showing dialogs are printed, and unfinished screens are drawn to
 * PNG. The screen counter and the set of printed dialogs carry over across both launches, so
 * numbering continues and each dialog is reported only once.
 */
package com.quadavan.hiyd.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.main.SplashActivity;
import com.quadavan.library.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Backend;

/**
 * The start command, not a test of the normal run (it runs only with -Dstart=true):
 * <pre>mvn -B test -Dtest=StartApp -Dstart=true</pre>
 * It brings the backend replacement up and launches the app from its launcher, SplashActivity, twice:
 * with nobody logged in, then with a newly signed-up user whose last tab was the tools tab. It
 * follows every screen that is started, and prints each (class, then its visible texts and those of
 * its open dialogs); on x86 it also draws each to target/start/N-Class.png.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /**
     * Runs only with -Dstart=true (the normal run reports it ignored, without booting Android), with
     * native graphics where their library exists (x86), so the screens can be drawn.
     */
    public static class Runner extends RobolectricTestRunner {
        /**
         * graphics is called inside the super call, so the graphics property is already set while
         * the runner is being built, before any test boots Android; it returns the class
         * unchanged.
         */
        public Runner(Class<?> testClass) throws InitializationError {
            super(graphics(testClass));
        }

        @Override
        public void run(RunNotifier notifier) {
            // Boolean.getBoolean reads a system property, so only -Dstart=true counts. A missing
            // or different value marks the class ignored and never reaches super.run, so no
            // Android environment is set up.
            if (!Boolean.getBoolean("start")) {
                notifier.fireTestIgnored(getDescription());
                return;
            }
            super.run(notifier);
        }

        private static Class<?> graphics(Class<?> testClass) {
            // The property is set only for start runs on x86-64. Elsewhere Robolectric keeps its
            // default graphics mode, and draw returns early for the same reason.
            if (Boolean.getBoolean("start") && drawable()) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return testClass;
        }
    }

    /**
     * True only for the two os.arch names of 64-bit x86. Both the graphics switch and draw consult
     * it, so they always agree on whether drawing happens.
     */
    static boolean drawable() {
        String arch = System.getProperty("os.arch");
        return "amd64".equals(arch) || "x86_64".equals(arch);
    }

    /**
     * Running number shared by both launches, used in the printed header and the file name. For
     * example, the first screen of the first launch becomes 1-SplashActivity.png.
     */
    private int screens;
    /**
     * ShadowDialog keeps every dialog ever shown. Without this set, a dialog would be printed
     * again under every later screen.
     */
    private final Set<Dialog> shownDialogs = new HashSet<>();

    @Test
    public void start() throws Exception {
        // The backend must be up before any screen is built, because settle waits for the screens'
        // requests to come back.
        Backend.start();

        System.out.println("\n=== start: nobody logged in ===");
        launch();

        System.out.println("\n=== start: a stored user (last tab: tools) ===");
        // The preference is written after signing up, so the second launch starts with a stored
        // user whose last tab is the tools tab.
        Session.signUp();
        SharedPrefUtils.put("MAIN_TAB", R.id.tab_tools);
        launch();
    }

    /** The launcher, then each screen started from the one before. */
    private void launch() throws Exception {
        // setup drives the activity through create, start and resume, so any screen it starts is
        // already queued on the application's shadow.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each queued screen is followed
        // once, in order, and the loop ends when a screen starts nothing more.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The class is loaded from the intent's component name, so every followed intent must
            // name an explicit component.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
            show(activity);
        }
    }

    private void show(Activity activity) throws Exception {
        // Settling first lets the screen's replies reach its views before its texts are read.
        settle();
        screens++;
        String name = activity.getClass().getSimpleName();
        // Finished screens are still listed, with a marker, but they are never drawn.
        System.out.println("\n[screen " + screens + "] " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        View decor = activity.getWindow().getDecorView();
        print(texts(decor));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // add returns false for a dialog already printed. This is how a dialog is printed only
            // under the first screen shown after it appeared.
            if (dialog.isShowing() && shownDialogs.add(dialog)) {
                System.out.println("  dialog:");
                print(texts(dialog.getWindow().getDecorView()));
                if (!activity.isFinishing()) {
                    // Dialog files take the screen's name plus a -dialog suffix, for example
                    // 2-SplashActivity-dialog.png.
                    draw(dialog.getWindow().getDecorView(), screens + "-" + name + "-dialog");
                }
            }
        }
        if (!activity.isFinishing()) {
            draw(decor, screens + "-" + name);
        }
    }

    /** target/start/NAME.png, where the machine can draw (x86). */
    private static void draw(View view, String name) throws Exception {
        // A view that has not been laid out has zero width or height and cannot back a bitmap, so
        // it is skipped, just as every view is on machines that are not x86.
        if (!drawable() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is filled white first, so transparent parts of the window come out white in
        // the PNG.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start", name + ".png");
        // Creates target/start on first use; the path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  drawn: " + file.getPath());
    }

    /** Lets the screen's requests come back (3 s). */
    private static void settle() throws InterruptedException {
        // 60 rounds of one idle and a 50 ms sleep. The sleep lets replies from other threads post
        // to the main looper, and the next idle runs what they posted.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first and in child order, so texts come out in layout order, with a TextView's own
     * text before its children's.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only what is on screen: not hidden, and not outside the window (a pager's other pages).
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped. The rest are trimmed and have their line breaks turned into
            // spaces, so each prints on one line.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void print(List<String> texts) {
        for (String text : texts) {
            System.out.println("  | " + text);
        }
    }
}
