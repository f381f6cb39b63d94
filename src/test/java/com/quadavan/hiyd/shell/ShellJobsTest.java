/*
 * Runs the launcher, intro and home screens against the in-process Backend, which setUp resets
 * before each test, and checks navigation, preferences, dialogs and files. Every activity built
 * through start is kept in screens so tearDown can take them down newest first, and the
 * MessageClient_ push client is stopped there as well. Clipboard lookups, the version check and
 * the resource move run in the background, so tests poll with Session.waitFor or idle the main
 * looper for fixed rounds before asserting. Helpers read view text, draw frames so the drawer's
 * slide finishes, and send form POSTs straight to the backend to set up state on the server.
 */
package com.quadavan.hiyd.shell;

import static com.quadavan.hiyd.bb.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quadavan.hiyd.Agreement;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.IntroActivity_;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.common.dao.BadgeDao;
import com.quadavan.hiyd.common.entity.Badge;
import com.quadavan.hiyd.common.event.OpenBadgeNotifyEvent;
import com.quadavan.hiyd.common.widget.OpenNobleNotifyView;
import com.quadavan.hiyd.main.SplashActivity;
import com.quadavan.hiyd.mall.IndexFragment;
import com.quadavan.hiyd.mall.ShareDialog;
import com.quadavan.hiyd.message.MessageClient_;
import com.quadavan.hiyd.personal.fragment.BadgeFragment_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.welcome.RegisterActivity_;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.State;
import de.greenrobot.event.EventBus;

/**
 * The start and the home shell through the app's own screens, against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    private Application app;
    /**
     * The controllers of the screens this test started, in start order, so tearDown can close
     * them.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        // lastClip is static. It is cleared so that waiting on it can only be met by this test's
        // own clipboard read.
        HiApplication.lastClip = null;
    }

    /**
     * The screens are closed and the push client stopped (both outlive a test otherwise, and would
     * answer the next test's events with this test's user).
     */
    @After
    public void tearDown() {
        // Closes in reverse start order, so a screen opened from another goes first; each one
        // passes through pause, stop and destroy.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        MessageClient_.getInstance_(app).stop(app);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume to visible, so its start-up
        // work has been posted by the time it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Temp files go at launch; nobody logged in gets the intro with its video. */
    @Test
    public void launcherWithNobodyLoggedInOpensTheIntro() throws Exception {
        File temp = new File(FileUtils.getFileDir(app, "temp"), "share.jpg");
        // An empty file in the temp directory, which the launch is expected to delete.
        new FileOutputStream(temp).close();

        SplashActivity splash = start(SplashActivity.class, null);
        assertTrue(splash.isFinishing());
        assertFalse(temp.exists());
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity_.class.getName(), intro.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so a false result means the intro was given
        // "logout" explicitly as false.
        assertFalse(intro.getBooleanExtra("logout", true));
    }

    /** A stored user goes straight home, on the tab used last. */
    @Test
    public void launcherWithAStoredUserOpensHomeOnTheLastTab() throws Exception {
        Session.signUp();
        // MAIN_TAB stores the tab's view id. tab_tools is expected to map to page 2.
        SharedPrefUtils.put("MAIN_TAB", R.id.tab_tools);
        Intent home = shadowOf(start(SplashActivity.class, null)).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        MainActivity_ main = start(MainActivity_.class, home);
        assertEquals("健身工具", text(main, R.id.custom_title_name));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The first intro asks for the privacy agreement; then "go" leads to sign-up. */
    @Test
    public void introAsksForTheAgreementOnceThenGoesToSignUp() {
        IntroActivity_ intro = start(IntroActivity_.class, IntroActivity_.intent(app).logout(false).get());
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog records the agreement, which Agreement.check then reports.
        assertTrue(Agreement.check(app));

        intro.findViewById(R.id.go).performClick();
        assertEquals(RegisterActivity_.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // agreed once: the next intro asks no more
        start(IntroActivity_.class, null);
        // The latest dialog is still the same object, so the second intro showed no new dialog.
        assertSame(agreement, ShadowDialog.getLatestDialog());
    }

    /** Tabs switch the page and are remembered; the drawer shows the user's counts and opens its pages. */
    @Test
    public void homeTabsAndDrawer() throws Exception {
        Session me = Session.signUp();
        // Follows one user directly on the backend so the drawer's follow count reads 1; the
        // session's uid and token go in the query.
        post("/relationship/follow.do?uid=" + me.uid + "&token=" + me.token, "targetUid=2");
        MainActivity_ main = start(MainActivity_.class, null);

        main.findViewById(R.id.tab_training).performClick();
        assertEquals("徒手运动", text(main, R.id.custom_title_name));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The tab choice is saved immediately, as the view id under MAIN_TAB.
        assertEquals(R.id.tab_training, (int) SharedPrefUtils.get("MAIN_TAB", 0));

        main.findViewById(R.id.mine).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The counts arrive asynchronously; a newline separates each number from its label.
        waitFor(() -> text(main, R.id.follow).equals("1\n关注"));
        // Drawing frames lets the drawer finish sliding before isDrawerOpen is asked.
        frames(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("0\n粉丝", text(main, R.id.fans));

        main.findViewById(R.id.badge).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        PageActivity_ badges = start(PageActivity_.class, page);
        assertEquals("我的勋章", text(badges, R.id.custom_title_name));
        assertTrue(badges.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BadgeFragment_);
    }

    /** A share code on the clipboard is looked up on the share host; "go" opens it in the mall tab. */
    @Test
    public void clipboardShareCodeOpensTheMallTab() throws Exception {
        Session.signUp();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip places a share code between 【】 inside other text. The dialog's title and price
        // then come from the backend's record for that code.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "好物分享【Ab3dE5fG7hJ9kL2m】复制打开Hi运动"));
        MainActivity_ main = start(MainActivity_.class, null);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("加厚防滑瑜伽垫", ((TextView) share.findViewById(R.id.title)).getText().toString());
        assertEquals("89.90", ((TextView) share.findViewById(R.id.price)).getText().toString());

        // the shop's address already carries a query
        new UserPrefs_(app).edit().mallUrl().put("http://shop.alpha.example/?page=goods").apply();
        share.findViewById(R.id.go).performClick();
        // Page 3 is the mall tab.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        IndexFragment mall = null;
        // If several IndexFragment instances are present, the last one found is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexFragment) mall = (IndexFragment) f;
        }
        assertNotNull(mall);
        String url = shadowOf((WebView) mall.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://shop.alpha.example/") && url.contains("share_id=1001"));
        // share_id comes as a parameter of its own and the shop's query is kept
        assertEquals(url, "1001", Uri.parse(url).getQueryParameter("share_id"));
        assertEquals(url, "goods", Uri.parse(url).getQueryParameter("page"));
    }

    /** Text that holds no known code shows nothing. */
    @Test
    public void unknownShareCodeShowsNoDialog() throws Exception {
        Session.signUp();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "【0000000000000000】"));
        start(MainActivity_.class, null);
        // The clip must be read first. After that, 25 rounds of idle plus 20 ms, about half a
        // second, give a lookup time to finish before checking that no share dialog appeared.
        waitFor(() -> "【0000000000000000】".equals(HiApplication.lastClip));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    /** A new badge pops up over home, and is gone from the store once shown. */
    @Test
    public void newBadgePopsUpOnceOverHome() throws Exception {
        Session.signUp();
        MainActivity_ main = start(MainActivity_.class, null);
        // The badge row is written straight into the app's local database. Its image URL points at
        // the backend's API host.
        BadgeDao badges = new BadgeDao(OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(Badge.class));
        badges.createGroup(app, 7, "http://" + Backend.API + "/media/placeholder.png", "坚持7天");

        // The event starts the check that finds the stored badge and shows it.
        EventBus.getDefault().post(new OpenBadgeNotifyEvent());
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The popup is added as the decor's last child.
        waitFor(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof OpenNobleNotifyView);

        // Five seconds of looper time let the popup take itself away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof OpenNobleNotifyView);
        assertTrue(badges.find(app).isEmpty());
        // getHelper keeps a use count, so the helper taken above is released here.
        OpenHelperManager.releaseHelper();
    }

    /** Home start moves course files from the old resource directory to the new one. */
    @Test
    public void homeStartMovesOldResources() throws Exception {
        // The old location uses the three-argument getFileDir with true; the new one uses the
        // two-argument form.
        File old = new File(FileUtils.getFileDir(app, "resources", true), "course/12/a.mp4");
        old.getParentFile().mkdirs();
        new FileOutputStream(old).close();
        Session.signUp();
        start(MainActivity_.class, null);
        File moved = new File(FileUtils.getFileDir(app, "resources"), "course/12/a.mp4");
        // The move runs in the background, so the test polls for the new file before checking that
        // the old one is gone.
        waitFor(moved::exists);
        assertFalse(old.exists());
    }

    /** Home start offers only a newer version; yes downloads it and installs it past the install-permission screen. */
    @Test
    public void homeStartOffersANewerVersionAndInstallsIt() throws Exception {
        Session.signUp();
        start(MainActivity_.class, null);
        // About half a second of idling, after which no dialog may exist while the backend's
        // version is not newer.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowDialog.getLatestDialog());

        // Raises versionCode in the backend's config so that the next home start finds a newer
        // version to offer.
        State.doc("config").getJSONObject("version").put("versionCode", 2);
        MainActivity_ main = start(MainActivity_.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult permission = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.intent.getAction());
        // Before installing, the app sends the user to the unknown-sources permission screen with
        // request code 9.
        assertEquals(9, permission.requestCode);

        // Feeds back RESULT_OK as if the permission had been granted, which lets the install
        // intent go out.
        shadowOf(main).receiveResult(permission.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hiyd-1.0.apk");
        // The downloaded APK must match the length of stubs/media/placeholder.png, the content the
        // download is expected to deliver.
        assertEquals(new File("stubs/media/placeholder.png").length(), apk.length());
        // The install data is a FileProvider Uri under the app's fileprovider authority, not a
        // file path.
        assertEquals(FileProvider.getUriForFile(main, "com.quadavan.hiyd.fileprovider", apk), install.getData());
    }

    /** Back on home: once only warns, twice within two seconds leaves. */
    @Test
    public void homeLeavesOnTheSecondBack() throws Exception {
        Session.signUp();
        MainActivity_ main = start(MainActivity_.class, null);
        // The two presses come with no clock advance in between, so they fall within the
        // two-second window.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出Hi运动", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Half a second of frames, so a sliding view comes to rest. */
    private static void frames(View view) {
        // A fixed 480x800 canvas, whatever the view's size, since only the drawing calls matter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 30 frames of 16 ms make 480 ms of looper time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.draw(canvas);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void post(String pathAndQuery, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Backend.API + pathAndQuery).openConnection();
        // setDoOutput makes the request a POST carrying the form body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the response code completes the request; anything but 200 fails the test setup.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
