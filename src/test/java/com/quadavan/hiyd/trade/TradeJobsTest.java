/*
 * Drives the gold shop, the mission list, the ranking page and the invite image through their real
 * activities, with each test signing up a fresh user through Session and then polling with
 * Session.waitFor until the asynchronous server replies reach the views. Screens are chained by
 * reading the intent an activity started and building the next activity from it. Web pages are not
 * rendered; their loaded URL is fetched directly, sending the same cookies the app stored, so the
 * server-side pages can be checked as text. Test order does not matter.
 */
package com.quadavan.hiyd.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.trade.activity.MissionIndexActivity_;
import com.quadavan.hiyd.trade.activity.TradeIndexActivity_;
import com.quadavan.library.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.Backend;
import backend.State;

/** The gold shop and the invite image through their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {

    /**
     * Pops the oldest started intent, so each call consumes one start, and a second call after the
     * same click sees the next one. It throws a NullPointerException if nothing was started. The
     * activity is built from that same intent, so its extras reach it, and setup() takes it
     * through create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Throws a ClassCastException if the view with that id is not a TextView, and a
     * NullPointerException if the row lacks the id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The visible row of the list whose view id shows the text. */
    private static View row(RecyclerView list, int id, String value) {
        // Only attached child views are scanned, so rows the list has not laid out are never found
        // and give null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(id) != null && value.equals(text(child, id))) return child;
        }
        return null;
    }

    /**
     * Opens the missions through the shop's mission button rather than directly, so the screen
     * gets the intent the shop builds.
     */
    private static MissionIndexActivity_ openMissions() throws Exception {
        TradeIndexActivity_ shop = Robolectric.buildActivity(TradeIndexActivity_.class).setup().get();
        shop.findViewById(R.id.mission).performClick();
        MissionIndexActivity_ missions = next(shop, MissionIndexActivity_.class);
        RecyclerView list = missions.findViewById(R.id.recyclerView);
        // Waits for all 12 missions in the adapter and at least one bound row before forcing the
        // layout below.
        Session.waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getChildCount() > 0);
        // Measuring and laying out at 1080 by 8000 pixels makes the list tall enough to bind every
        // mission as a child. Without it only the first rows exist, and row() would miss missions
        // further down.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return missions;
    }

    /** The shop lists its goods and opens the sign-in panel by itself; signing in adds the day's gold, a second sign-in that day nothing. */
    @Test
    public void signInAddsGoldOnceADay() throws Exception {
        Session.signUp();
        TradeIndexActivity_ shop = Robolectric.buildActivity(TradeIndexActivity_.class).setup().get();
        TextView gold = shop.findViewById(R.id.gold);
        RecyclerView goods = shop.findViewById(R.id.recyclerView);
        // The gold reads "0" for a new user and the shop lists 5 goods; waiting for both ensures
        // the first load is complete before the panel is looked for.
        Session.waitFor(() -> "0".equals(gold.getText().toString()) && goods.getAdapter().getItemCount() == 5);
        // The sign-in panel is a popup shown after a delay on the main looper; advancing the clock
        // by a second lets it appear, or getLatestPopupWindow returns nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView signin = panel.findViewById(R.id.signin);
        assertEquals("签到", signin.getText().toString());

        signin.performClick();
        // The button's new label is the sign that the server answered, and only then are the toast
        // and the gold checked.
        Session.waitFor(() -> "连续签到1天".equals(signin.getText().toString()));
        assertEquals("签到获得1金币", ShadowToast.getTextOfLatestToast());
        assertEquals("2", gold.getText().toString());
        // After one sign-in the button is disabled, yet the second click below still goes through
        // performClick and must be refused by the server's "already signed in today" reply,
        // leaving the gold at 2.
        assertFalse(signin.isEnabled());

        signin.performClick();
        Session.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", gold.getText().toString());
    }

    /**
     * A GET of a page's URL as the app's WebView sends it: with the cookies the app set for the host's domain (asked
     * for by that domain, as Robolectric's cookie store matches no subdomains).
     */
    private static String web(String url) throws Exception {
        URLConnection c = new URL(url).openConnection();
        // Robolectric's cookie store matches only the exact domain, so the host is reduced to its
        // last two labels: for "m.shop.example.com" the pattern keeps ".example.com", the domain
        // the app set its cookies for.
        String cookies = CookieManager.getInstance().getCookie(c.getURL().getHost().replaceAll(".*(\\.[^.]+\\.[^.]+)$", "$1"));
        // Without stored cookies the request goes out bare, and the page then sees no signed-in
        // user.
        if (cookies != null) c.setRequestProperty("Cookie", cookies);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The goods and orders pages know the signed-in user: exchanging an item takes its gold and the orders page lists it. */
    @Test
    public void exchangeListedInOrders() throws Exception {
        Session me = Session.signUp();
        // 5000 gold is written straight into the server's user state so the exchange below can be
        // afforded.
        State.user(me.uid).put("gold", 5000);
        TradeIndexActivity_ shop = Robolectric.buildActivity(TradeIndexActivity_.class).setup().get();
        RecyclerView goods = shop.findViewById(R.id.recyclerView);
        // Waits for bound rows as well as the count, since the click below needs a child view at
        // position 0.
        Session.waitFor(() -> goods.getAdapter().getItemCount() == 5 && goods.getChildCount() > 0);
        goods.getChildAt(0).performClick();
        String detail = shadowOf((WebView) next(shop, WebActivity_.class).findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(web(detail).contains("立即兑换"));

        // The order is created by a direct call on the page's host: a URL such as
        // ".../goods/?id=1" becomes ".../goods/order/create?goods_id=1&pay_type=0", carrying the
        // same cookies.
        String created = web(detail.replaceAll("/\\?.*", "/order/create?goods_id=1&pay_type=0"));
        assertTrue(created, created.contains("\"status\":\"done\""));
        // The server reports 0 gold afterwards, so the exchange took the whole 5000.
        assertEquals(0, me.get(Backend.API, "/sign/detail.do").getJSONObject("data").getIntValue("gold"));
        ((Toolbar) shop.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_next, 0);
        // The toolbar's next action starts a second WebActivity_; next() consumes that start, and
        // its loaded URL is the orders page.
        String orders = shadowOf((WebView) next(shop, WebActivity_.class).findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(web(orders).contains("<li>Hi运动定制毛巾 已兑换</li>"));
    }

    /** Switching the sign-in reminder on sets its daily alarm at once. */
    @Test
    public void reminderSetsItsAlarm() throws Exception {
        Session.signUp();
        TradeIndexActivity_ shop = Robolectric.buildActivity(TradeIndexActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) shop.getSystemService(Context.ALARM_SERVICE));
        // No alarm exists before the switch, so the one found afterwards was set by the switch
        // itself.
        assertNull(alarms.getNextScheduledAlarm());

        panel.findViewById(R.id.signSwitch).performClick();
        // The alarm repeats with a one-day interval, checked right after the click without idling
        // the looper, so it is set synchronously.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    /** A run stored by the server finishes the run mission, and its gold is booked. */
    @Test
    public void runFinishesItsMission() throws Exception {
        Session me = Session.signUp();
        // Stores a run on the server before the missions open, so the list reflects it on its
        // first load; the content is an empty JSON array, URL-encoded.
        me.get(Backend.API, "/track/add.do?content=%5B%5D&space=3000&costTime=900");
        RecyclerView list = openMissions().findViewById(R.id.recyclerView);

        View run = row(list, R.id.name, "跑步1次");
        assertEquals("已完成", text(run, R.id.go));
        assertFalse(run.findViewById(R.id.go).isEnabled());
        // Another mission stays open, showing that only the run mission was finished by the stored
        // run.
        assertEquals("去完成", text(row(list, R.id.name, "完成1次训练"), R.id.go));
        assertEquals("5", text(list.getChildAt(0), R.id.gold));
    }

    /** Today's gold ranking lists the user who earned gold, with their own place on top. */
    @Test
    public void rankingsListed() throws Exception {
        Session me = Session.signUp();
        // Signing in through the API earns gold today, so this user appears in the ranking.
        me.get(Backend.API, "/sign/sign.do");
        MissionIndexActivity_ missions = openMissions();
        RecyclerView list = missions.findViewById(R.id.recyclerView);
        // The ranking button sits in the last laid-out row, which openMissions' tall layout makes
        // the final mission row.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rank).performClick();
        PageActivity_ page = next(missions, PageActivity_.class);
        ViewPager pager = page.findViewById(R.id.viewPager);
        // Waits for the pager's first page and its list of 3 items before reading rows.
        Session.waitFor(() -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);

        RecyclerView today = pager.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals("2金币", text(today.getChildAt(0), R.id.gold));
        assertEquals("1", text(today.getChildAt(0), R.id.no));
        // The first two rows both show place 1 and 2 gold: the user's own place on top, then the
        // same user in the list.
        assertEquals("1", text(today.getChildAt(1), R.id.no));
        assertEquals("2金币", text(today.getChildAt(1), R.id.gold));
    }

    /** The invite mission builds the achievement image from the server's figures and hands it to sharing. */
    @Test
    public void inviteImageBuilt() throws Exception {
        Session.signUp();
        File temp = FileUtils.getFileDir(RuntimeEnvironment.getApplication(), "temp", true);
        // Emptying the temp directory first means the single file awaited below is the image this
        // click produced.
        for (File f : temp.listFiles()) f.delete();
        RecyclerView list = openMissions().findViewById(R.id.recyclerView);

        row(list, R.id.name, "晒成就").findViewById(R.id.go).performClick();
        // Polls until exactly one file appears; a second file would keep the wait going.
        Session.waitFor(() -> temp.listFiles().length == 1);
        File image = temp.listFiles()[0];
        assertTrue(image.getName().endsWith(".jpg"));
        assertTrue(image.length() > 0);
    }
}
