/*
 * Runs the message jobs with a signed-in account and a second member whose Peer holds its own push
 * socket connection, so frames can be sent to and read from the server as the other side of a
 * chat. setUp clears the MessageClient singleton and database helper, signs up, joins and connects
 * the peer, and registers the test on EventBus; tearDown undoes these in reverse. The onEvent
 * methods record unread counts, WeChat login events and share events for the tests to check, while
 * waitFor drives the main looper until the app has handled each push.
 */
package com.quadavan.hiyd.message;

import static com.quadavan.hiyd.bb.Session.texts;
import static com.quadavan.hiyd.bb.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.RedirectActivity;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.common.social.event.ShareEvent;
import com.quadavan.hiyd.common.social.event.WeixinEvent;
import com.quadavan.hiyd.message.entity.Message;
import com.quadavan.hiyd.message.event.MessageCountEvent;
import com.quadavan.hiyd.receiver.HiReceiver;
import com.quadavan.hiyd.settings.base.SettingsUtils;
import com.quadavan.hiyd.settings.pref.DoubleExpr_;
import com.quadavan.hiyd.settings.pref.SignTipsSetting_;
import com.quadavan.hiyd.settings.pref.TrainingAlarm_;
import com.quadavan.hiyd.social.Member;
import com.quadavan.hiyd.training.StepsCounterService_;
import com.quadavan.hiyd.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Push;
import de.greenrobot.event.EventBus;

/**
 * The message jobs: the message centre, a chat with another member over the push socket
 * (delivery, receipts, the reply), and the unread count, against the backend replacement; the
 * receiver's boot, reminder and notification-tap actions and WeChat's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * The signed-in account; its uid is the receiver of the peer's chats and of its follow.
     */
    private Session me;
    private Application app;
    private Peer peer;
    /**
     * Every unread count posted by MessageCountEvent, in order; adds and reads share one lock,
     * since an event can be posted from a thread other than the one that polls the list.
     */
    private final List<Long> unread = new ArrayList<>();
    /**
     * The newest WeixinEvent; each new event replaces it, so an answer's result is read right
     * after it.
     */
    private WeixinEvent weixin;
    private ShareEvent shared;

    /** The other member's own connection to the push socket. */
    static class Peer extends WebSocketClient {
        /**
         * Frames the server sends to the peer, queued on the client's reading thread and polled
         * with timeouts by the tests; it holds at most 20, and add throws once it is full.
         */
        final BlockingQueue<JSONObject> frames = new ArrayBlockingQueue<>(20);
        final Member member;

        Peer(Member member) throws Exception {
            // The member's uid and token go in the connect query.
            super(new URI("ws://push.fitness-site.example/connet?appId=hiyd&osType=adr&uid=" + member.uid + "&token=" + member.token + "&v=1"));
            this.member = member;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String text) {
            // Each text frame is parsed as JSON and queued; the open, close and error callbacks do
            // nothing.
            frames.add(JSON.parseObject(text));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }

        void say(long to, String text) {
            // A text chat frame with a fresh msgId, from this member to the uid to; both ids
            // travel as strings.
            JSONObject frame = new JSONObject();
            frame.put("msgId", UUID.randomUUID().toString());
            frame.put("msgType", 1);
            frame.put("receiver", String.valueOf(to));
            frame.put("contentType", "text");
            frame.put("content", text);
            frame.put("senderUid", String.valueOf(member.uid));
            send(frame.toJSONString());
        }
    }

    @Before
    public void setUp() throws Exception {
        // a fresh message client and database helper for this test's application
        ReflectionHelpers.setStaticField(MessageClient_.class, "instance_", null);
        OpenHelperManager.setHelper(null);
        // signUp resets the backend, so the peer member joins after it.
        me = Session.signUp();
        app = RuntimeEnvironment.getApplication();
        peer = new Peer(Member.join("小张"));
        // Waits up to 5 s for the peer's socket to open; a failed connect fails the setup.
        assertTrue(peer.connectBlocking(5, TimeUnit.SECONDS));
        // Registered so the onEvent methods receive the app's events during the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp in reverse: unregisters, stops the app's message client, then closes the
        // peer's socket.
        EventBus.getDefault().unregister(this);
        MessageClient_.getInstance_(app).stop(app);
        peer.closeBlocking();
    }

    public void onEvent(MessageCountEvent event) {
        synchronized (unread) {
            unread.add(event.unread);
        }
    }

    public void onEvent(WeixinEvent event) {
        weixin = event;
    }

    public void onEvent(ShareEvent event) {
        shared = event;
    }

    /**
     * The newest unread count, or -1 while none has been posted.
     */
    private long lastUnread() {
        synchronized (unread) {
            return unread.isEmpty() ? -1 : unread.get(unread.size() - 1);
        }
    }

    @Test
    public void chatArrivesInTheMessageCentreIsReadAndAnswered() throws Exception {
        GroupListActivity_ centre = Robolectric.buildActivity(GroupListActivity_.class).setup().get();
        MessageClient client = MessageClient_.getInstance_(app);
        // The centre screen starts the client; the peer only speaks once it is connected.
        waitFor(client::isConnected);
        RecyclerView groups = centre.findViewById(R.id.recyclerView);
        // Before any chat the list holds only the 意见反馈 group.
        assertEquals("[意见反馈]", texts(groups, R.id.name).toString());

        peer.say(me.uid, "周末一起跑步吗");
        // the server acknowledges the peer's send
        assertEquals("received", peer.frames.poll(5, TimeUnit.SECONDS).getString("code"));
        // The chat makes the sender's group appear, and the count posted for it is 1.
        waitFor(() -> texts(groups, R.id.name).contains("小张"));
        waitFor(() -> lastUnread() == 1);
        // The text's position in the list is used as the child index of the row.
        int row = texts(groups, R.id.name).indexOf("小张");
        assertEquals("1", ((TextView) groups.getChildAt(row).findViewById(R.id.unread)).getText().toString());

        // The click records the chat screen's intent on the centre's shadow; it is taken from
        // there and built.
        groups.getChildAt(row).performClick();
        android.content.Intent open = org.robolectric.Shadows.shadowOf(centre).getNextStartedActivity();
        MessageListActivity_ chat = Robolectric.buildActivity(MessageListActivity_.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        waitFor(() -> texts(messages, R.id.content).contains("周末一起跑步吗"));
        assertEquals("小张", ((TextView) chat.findViewById(R.id.custom_title_name)).getText().toString());
        // Opening the chat marks it read, so the next posted count is 0.
        waitFor(() -> lastUnread() == 0);

        ((EditText) chat.findViewById(R.id.commentEt)).setText("好的，七点见");
        chat.findViewById(R.id.postCommentTv).performClick();
        // The reply reaches the peer as an immsg frame whose msgList holds it first.
        JSONObject delivered = peer.frames.poll(5, TimeUnit.SECONDS);
        assertEquals("immsg", delivered.getString("code"));
        assertEquals("好的，七点见", delivered.getJSONArray("msgList").getJSONObject(0).getString("content"));
        // the server's "received" marks the reply sent (state 0)
        waitFor(() -> {
            List<Message> sent = client.messageDao.queryForEq("content", "好的，七点见");
            return sent.size() == 1 && sent.get(0).state == 0;
        });
        // the chat was receipted: connecting again brings it no second time
        client.stop(app);
        waitFor(() -> !client.isConnected());
        // Reconnects the same client; one stored copy of the first chat and no frame to the peer
        // within 200 ms show nothing was delivered twice.
        client.connect(app);
        waitFor(client::isConnected);
        // Gives a second delivery, if the server sent one, time to be stored before the count.
        Thread.sleep(300);
        assertEquals(1, client.messageDao.queryForEq("content", "周末一起跑步吗").size());
        assertNull(peer.frames.poll(200, TimeUnit.MILLISECONDS));

        // a chat that merely mentions the word of the "signed in elsewhere" notice is shown and signs nobody out
        peer.say(me.uid, "登录时提示otherLogin是怎么回事？");
        assertEquals("received", peer.frames.poll(5, TimeUnit.SECONDS).getString("code"));
        waitFor(() -> texts(messages, R.id.content).contains("登录时提示otherLogin是怎么回事？"));
        // The app's uid is unchanged and the client still connected, so the account stayed signed
        // in.
        assertEquals(String.valueOf(me.uid), HiApplication.APP_UID);
        assertTrue(client.isConnected());
    }

    @Test
    public void feedbackGoesToTheFeedbackConversation() throws Exception {
        MessageClient client = MessageClient_.getInstance_(app);
        // Connected directly, since no centre screen is built to start the client here.
        client.connect(app);
        waitFor(client::isConnected);
        // The orgGroupId extra 1 opens the feedback conversation, titled 意见反馈.
        MessageListActivity_ feedback = Robolectric.buildActivity(MessageListActivity_.class,
                MessageListActivity_.intent(app).extra("orgGroupId", "1").get()).setup().get();
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.custom_title_name)).getText().toString());
        ((EditText) feedback.findViewById(R.id.commentEt)).setText("视频加载太慢");
        feedback.findViewById(R.id.postCommentTv).performClick();
        RecyclerView messages = feedback.findViewById(R.id.recyclerView);
        waitFor(() -> texts(messages, R.id.content).contains("视频加载太慢"));
        // State 0 means the server acknowledged the feedback message.
        waitFor(() -> client.messageDao.queryForEq("content", "视频加载太慢").get(0).state == 0);
    }

    @Test
    public void followNoticeRaisesTheUnreadCount() throws Exception {
        MessageClient client = MessageClient_.getInstance_(app);
        client.connect(app);
        waitFor(client::isConnected);
        // The peer follows this account through the backend; the resulting notice raises the
        // unread count to 1.
        peer.member.post("/relationship/follow.do", "targetUid=" + me.uid);
        waitFor(() -> lastUnread() == 1);
        GroupListActivity_ centre = Robolectric.buildActivity(GroupListActivity_.class).setup().get();
        RecyclerView groups = centre.findViewById(R.id.recyclerView);
        // The 粉丝 group appears, and its text row carries the follow notice with the follower's
        // name.
        waitFor(() -> texts(groups, R.id.name).contains("粉丝"));
        assertTrue(texts(groups, R.id.text).toString(), texts(groups, R.id.text).contains("小张 关注了你"));
    }

    @Test
    public void receiverStartsStepsPostsRemindersAndRoutesANoticeTap() throws Exception {
        // boot and the step action start the step counter of the signed-in user
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, HiReceiver.START_STEP}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            // Each of the two broadcasts starts StepsCounterService_ by itself.
            assertEquals(StepsCounterService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }

        // the reminders' alarms, as the app sets them, fire and post their notices
        new TrainingAlarm_(app).edit().isOpen().put(true).apply();
        new SignTipsSetting_(app).edit().isOpen().put(true).apply();
        new DoubleExpr_(app).edit().status().put(1).apply();
        SettingsUtils.tryStartAlarmNotify(app);
        // Each scheduled alarm's PendingIntent is sent at once instead of at its time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));
        // Each reminder posts under its own fixed id: -999, -998 and -997.
        assertEquals("运动提醒", notices.getNotification(-999).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("签到提醒", notices.getNotification(-998).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("双倍金币", notices.getNotification(-997).extras.getString(Notification.EXTRA_TITLE));
        // Firing the double gold alarm moves its status from 1 to 2.
        assertEquals(2, new DoubleExpr_(app).status().get().intValue());

        // a pushed notice: its tap goes through the receiver to the address it carries
        MessageClient client = MessageClient_.getInstance_(app);
        client.connect(app);
        waitFor(client::isConnected);
        JSONObject custom = new JSONObject();
        // A type 1000 notice carrying a uri; recordId 77 becomes the notification id, as the wait
        // below shows.
        custom.put("type", 1000);
        custom.put("recordId", 77);
        custom.put("title", "新课上线");
        custom.put("text", "燃脂新课程已上线");
        custom.put("uri", "http://fitness.vendor.example/app/course");
        Push.notice(me.uid, "新课上线", custom);
        waitFor(() -> notices.getNotification(77) != null);
        // Tapping the notice sends its content intent, which starts RedirectActivity.
        notices.getNotification(77).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), redirect.getComponent().getClassName());
        RedirectActivity opened = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
        // RedirectActivity hands the uri on to WebActivity_ as the url extra and finishes itself.
        Intent web = shadowOf(opened).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("http://fitness.vendor.example/app/course", web.getStringExtra("url"));
        assertTrue(opened.isFinishing());
    }

    @Test
    public void wechatAnswersLoginAndShare() {
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "wx-code-1";
        // The state names this app's package, so the code is handed on and the entry activity
        // finishes.
        login.state = "login_" + app.getPackageName();
        assertTrue(answer(login).isFinishing());
        assertEquals("wx-code-1", weixin.values.getString("code"));
        // a code asked for by another app is not handed on
        login.state = "login_other.app";
        answer(login);
        // weixin now holds the newer event, which carries no code.
        assertNull(weixin.values.getString("code"));

        answer(new SendMessageToWX.Resp());
        // A share answer posts a ShareEvent whose code is 1.
        assertEquals(1, shared.code);
    }

    private WXEntryActivity answer(BaseResp resp) {
        // Delivers resp to WXEntryActivity through Session.weChatAnswers and returns the opened
        // activity.
        return Session.weChatAnswers(WXEntryActivity.class, resp);
    }
}
