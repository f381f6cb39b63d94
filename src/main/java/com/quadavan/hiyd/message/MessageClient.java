/*
 * Handles this app's push and chat traffic over the connection inherited from PushClient, and
 * keeps local message, group, user and badge tables in step with it. Incoming text frames enter
 * through onTextMessage and are routed by their "code": push lists go to onMessage and on by
 * "type", chat frames are stored through handelIMReceivedMessage, and receipts go to
 * handelIMReceived. Outgoing chat is stored first as a pending row (state 1), images are uploaded,
 * then saveAndSend writes the JSON or marks the row failed (-1). A server receipt later sets state
 * 0. Every change is posted on EventBus so screens can refresh.
 */
package com.quadavan.hiyd.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.APSService;
import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.dao.BadgeDao;
import com.quadavan.hiyd.common.event.OpenBadgeNotifyEvent;
import com.quadavan.hiyd.message.dao.GroupDao;
import com.quadavan.hiyd.message.dao.MessageDao;
import com.quadavan.hiyd.message.entity.Group;
import com.quadavan.hiyd.message.entity.Message;
import com.quadavan.hiyd.message.entity.User;
import com.quadavan.hiyd.message.event.MessageCountEvent;
import com.quadavan.hiyd.receiver.HiReceiver;
import com.quadavan.hiyd.social.model.UploadImg;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.event.LogoutEvent;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.push.Push;
import com.quadavan.library.push.PushClient;
import com.quadavan.library.util.ApplicationUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.PackageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four DAO fields start null and are filled by MessageClient_.init_; only checkMessage and
 * updateFail test messageDao for null before use.
 */
public class MessageClient extends PushClient {
    GroupDao groupDao;
    MessageDao messageDao;
    BadgeDao badgeDao;
    RuntimeExceptionDao<User, String> userDao;

    /**
     * Channel id used both to register the channel in afterInit and to build notifications in
     * handel1000Message, so the two must stay equal.
     */
    public static final String id = "channel_hiyd_message";
    public static final String name = "channel_hiyd_name_message";

    /**
     * Recounts unread rows and posts the total; if messageDao was never set, no event is posted.
     */
    public void checkMessage(Context context) {
        if (messageDao != null) {
            MessageCountEvent messageCountEvent = new MessageCountEvent();
            messageCountEvent.unread = messageDao.unreadCount(context);
            EventBus.getDefault().post(messageCountEvent);
        }
    }

    /**
     * Always uses the application context, not a caller's, because the work may outlive any
     * screen.
     */
    public void send(final Group group, final String content, final String contentType, final Bundle extra) {
        final Context context = BaseApplication.app;
        handelIMSendMessage(context, group, content, contentType, extra);
    }

    /**
     * Retries the stored row with this id through reSend.
     */
    public void send(final Group group, long messageId) {
        reSend(messageId);
    }

    /**
     * Notification channels exist only from API 26, so earlier versions skip this; creating a
     * channel that already exists does not duplicate it.
     */
    void afterInit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) BaseApplication.app
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            NotificationChannel channel = new NotificationChannel(id, name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A messageId of 0 retries every pending or failed row the user sent, oldest first; any other
     * id retries that one row. A query SQLException leaves the list null, and nothing is sent.
     */
    public void reSend(long messageId) {
        List<Message> query = null;
        try {
            if (messageId == 0) {
                // Pending (1) or failed (-1) messages sent by the current user (type 2)
                query = messageDao.queryBuilder().orderBy("create_time", true).where().eq("state", 1).or().eq("state", -1).and().eq("type", 2).query();
            } else {
                query = messageDao.queryBuilder().where().eq("id", messageId).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (query == null || query.isEmpty()) {
            return;
        }
        for (Message message : query) {
            try {
                Bundle extra = null;
                // A row whose contentExtra is already filled was uploaded before, so extra stays
                // null and sendMessage resends it without uploading again.
                if ("image".equals(message.contentType)) {
                    if (TextUtils.isEmpty(message.image)) continue;
                    if (TextUtils.isEmpty(message.contentExtra)) {
                        extra = new Bundle();
                        // Image rows keep an original-size flag in the audio column: an empty
                        // value or "false" gives false, any other text such as "1" gives true.
                        Boolean src = !TextUtils.isEmpty(message.audio) && !"false".equals(message.audio);
                        extra.putBoolean("src", src);
                        extra.putSerializable("img", new File(message.image));
                        extra.putString("file", message.image);
                    }
                } else if ("audio".equals(message.contentType)) {
                    if (TextUtils.isEmpty(message.audio)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(message.contentExtra)) {
                        extra = new Bundle();
                        extra.putSerializable("audio", new File(message.audio));
                        extra.putString("audioTime", String.valueOf(message.audioTime));
                    }
                }
                sendMessage(message, extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onTextMessage(Context context, String message) {
        if (!TextUtils.isEmpty(message) && message.contains("otherLogin") && !isContentFrame(message)) {
            LogoutEvent logoutEvent = new LogoutEvent();
            logoutEvent.message = "使用新设备登录，您已被下线";
            EventBus.getDefault().post(logoutEvent);
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String msg = message.trim();
        // Only frames wrapped in braces are parsed; anything else, or JSON without "code", is
        // dropped, and unknown codes fall through silently.
        if (msg.startsWith("{") && msg.endsWith("}")) {
            try {
                JSONObject json = new JSONObject(msg);
                if (!json.has("code")) {
                    return;
                }
                String messageType = json.getString("code");
                if (messageType.equals("message")) {
                    if (!json.has("msgList")) {
                        return;
                    }
                    JSONArray msgList = json.getJSONArray("msgList");
                    // Each list item passes its "content" and "custom" strings to onMessage;
                    // missing keys become empty strings through optString.
                    for (int i = 0; i < msgList.length(); ++i) {
                        JSONObject jsonObject = msgList.getJSONObject(i);
                        if (Push.DEBUG) {
                            Log.w("Push", "onMessage: " + (jsonObject != null
                                    ? jsonObject.toString() : ""));
                        }
                        onMessage(context, jsonObject.optString("content"), jsonObject.optString("custom"));
                    }
                } else if (messageType.equals("immsg")) {
                    handelIMReceivedMessage(context, json);
                } else if (messageType.equals("received")) {
                    handelIMReceived(context, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for text that is not a JSON object, so a parse error counts as "not a content
     * frame".
     */
    private boolean isContentFrame(String message) {
        try {
            String code = new JSONObject(message.trim()).optString("code");
            return "immsg".equals(code) || "message".equals(code);
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected String serverURL(Context context) {
        String server = Push.getServer(context);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        String appId = Push.getAppId(context);

        if (TextUtils.isEmpty(BaseApplication.APP_UID)) {
            return null;
        }

        return String.format("%s/connet?appId=%s&osType=%s&uid=%s&token=%s&v=%s",
                server,
                appId,
                "adr",
                BaseApplication.APP_UID,
                BaseApplication.APP_TOKEN,
                PackageUtils.getVersionCode(context)
        );
    }

    @Override
    protected void onBind(Context context, String push_token) {
        AuthApi.bindPushToken();
    }

    /**
     * Routes on the numeric "type" inside the custom JSON: 11 and 31 are stored as messages, 2 is
     * ignored, 201 creates a badge and 1000 shows a notification. Any other type, a missing type
     * (0) or an empty custom string does nothing, and parse errors are caught.
     */
    void onMessage(Context context, String message, String customContentString) {
        if (TextUtils.isEmpty(customContentString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(customContentString);
            int mType = jsonObject.optInt("type");
            switch (mType) {
                case 11:
                case 31:
                    handelMessage(context, jsonObject, mType);
                    break;
                case 2:
                    break;
                case 201:
                    handel201Message(context, jsonObject);
                    break;
                case 1000:
                    handel1000Message(context, jsonObject);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is shown while APSService is running, or when a non-zero endTime has already passed.
     * recordId defaults to the current time and becomes the notification id: 5000000000 cast to
     * int gives 705032704, and Math.abs keeps it positive. A repeated recordId replaces the
     * earlier notification.
     */
    private void handel1000Message(Context context, JSONObject jsonObject) {
        if (ApplicationUtils.isServiceWork(context, APSService.class.getName())) {
            return;
        }
        long endTime = jsonObject.optLong("endTime");
        if (endTime != 0 && System.currentTimeMillis() > endTime) {
            return;
        }
        long recordId = jsonObject.optLong("recordId", System.currentTimeMillis());
        String title = jsonObject.optString("title", context.getString(R.string.app_name));
        String text = jsonObject.optString("text");
        String uri = jsonObject.optString("uri");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MessageClient.id);
        Bitmap bigBitmap = null;
        // If the logo cannot be decoded, the large icon stays null and the notification is still
        // shown.
        try {
            bigBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        builder.setDefaults(Notification.DEFAULT_SOUND)
                .setTicker(text)
                .setContentInfo(context.getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.logo_small)
                .setLargeIcon(bigBitmap)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(text);

        // A tap broadcasts to HiReceiver with the uri; FLAG_UPDATE_CURRENT replaces the extras of
        // an existing PendingIntent with this uri.
        Intent intent = new Intent(context, HiReceiver.class);
        intent.setAction("com.quadavan.hiyd.action.MESSAGE");
        intent.putExtra("uri", uri);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification build = builder.build();
        NotificationManagerCompat.from(context).notify(Math.abs((int) recordId), build);
    }

    /**
     * A server receipt for one of our messages: the row is found by send_id (the UUID set in
     * createNewMessage), marked delivered (state 0) and given the server's sendTime. Unknown ids
     * are ignored.
     */
    void handelIMReceived(Context context, JSONObject content) {
        try {
            String msgId = content.optString("msgId");
            List<Message> messages = messageDao.queryForEq("send_id", msgId);
            if (messages == null || messages.isEmpty()) {
                return;
            }
            Message message = messages.get(0);
            message.state = 0;
            message.sendTime = content.optLong("sendTime");
            messageDao.update(message);
            EventBus.getDefault().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null group no row is created and nothing is sent. Any failure after the row exists
     * marks it failed (-1), so a later reSend(0) picks it up.
     */
    void handelIMSendMessage(Context context, Group group, String content, String contentType, Bundle extra) {
        Message message = null;
        try {
            message = createNewMessage(context, group, content, contentType, extra);
            sendMessage(message, extra);
        } catch (Exception e) {
            e.printStackTrace();
            if (message != null)
                updateFail(message);
        }

    }

    /**
     * Uploads only for images that have extra, no contentExtra yet and a local file path. The row
     * is saved and posted first so the pending image shows at once. The upload blocks the thread,
     * and its exceptions reach the caller. Afterwards the remote url replaces the local path,
     * contentExtra holds {"url","w","h"} and state becomes 2.
     */
    private void sendMessage(Message message, Bundle extra) throws Exception {
        if ("image".equals(message.contentType) && extra != null) {
            if (TextUtils.isEmpty(message.contentExtra)) {
                String path = extra.getString("file");
                if (!TextUtils.isEmpty(path)) {
                    messageDao.createOrUpdate(message);
                    EventBus.getDefault().post(message);
                    File file = new File(path);
                    RequestBody build = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                            .build();
                    Request request = new Request.Builder()
                            .url(HiApplication.DOMAIN + "/file/uploadImage.do")
                            .post(build)
                            .build();
                    OKHttp client = new OKHttp.Builder(this)
                            .cacheType(0)
                            .build();
                    UploadImg execute = client.execute(request, UploadImg.class);
                    String url = execute.data.url;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;// Don't load real image data
                    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight,
                    // giving the size without loading the pixels.
                    BitmapFactory.decodeFile(path, options);
                    JSONObject extraInformation = new JSONObject();
                    extraInformation.put("url", url);
                    extraInformation.put("w", options.outWidth);
                    extraInformation.put("h", options.outHeight);
                    message.contentExtra = extraInformation.toString();
                    message.image = url;
                    message.width = options.outWidth;
                    message.height = options.outHeight;
                    message.thumbnail = message.thumbnail();
                    preDownloadImage(message);
                    message.state = 2;
                }
            }
        }
        // Text, audio and already-uploaded images come straight here; images reach it after the
        // upload above.
        saveAndSend(message);
    }

    /**
     * The sender is stored first, and a frame without "sender" stores no messages. Each msgList
     * item is saved and acknowledged, then a single unread count is posted. A JSONException from
     * any item ends the loop there, and the count is not posted.
     */
    void handelIMReceivedMessage(Context context, JSONObject content) {
        User user = null;
        try {
            if (content.has("sender")) {
                JSONObject sender = content.getJSONObject("sender");
                user = new User();
                user.id = sender.optString("uid");
                user.nick = sender.optString("nick");
                user.head = sender.optString("head");
                userDao.createOrUpdate(user);
            }

            if (user != null && content.has("msgList")) {
                JSONArray msgList = content.getJSONArray("msgList");
                for (int i = 0; i < msgList.length(); ++i) {
                    JSONObject jsonObject = msgList.getJSONObject(i);
                    saveMessage(context, jsonObject, user);
                }
                MessageCountEvent messageCountEvent = new MessageCountEvent();
                messageCountEvent.unread = messageDao.unreadCount(context);
                EventBus.getDefault().post(messageCountEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the client so that reading messageDao.maxId() and inserting cannot
     * interleave with another create or save on this instance. The row starts pending (1), read
     * (1), type 2 with mType 5566, and sendTime equal to createTime until a receipt replaces it.
     * It is inserted before sending so reSend can find it.
     */
    private synchronized Message createNewMessage(Context context, Group group, String content, String contentType, Bundle extraInformation) {
        if (group == null) {
            return null;
        }

        Message message = new Message();
        String sendId = UUID.randomUUID().toString();
        long id = messageDao.maxId();
        message.id = id;
        message.sendId = sendId;
        message.state = 1;
        message.createTime = System.currentTimeMillis();
        message.sendTime = message.createTime;
        message.isRead = 1;
        message.mType = 5566;
        message.type = 2;
        message.content = content;
        message.contentType = contentType;
        message.group = group;
        message.user = message.createUser();
        messageDao.create(message);
        return message;
    }


    /**
     * Chat messages are grouped by the sender's uid, and the group takes the sender's nick and
     * head. A send_id already stored is acknowledged again and skipped, so a redelivered message
     * is not saved twice; an SQLException in that check falls through to the insert. Returns 1
     * when stored, 0 when skipped.
     */
    private synchronized int saveMessage(Context context, JSONObject content, User user) throws JSONException {
        Group group1 = groupDao.createGroup(context, user.id);
        if (group1 == null) return 0;
        group1.icon = user.head;
        group1.name = user.nick;
        Message message = new Message();
        message.sendId = content.optString("msgId");
        try {
            long duplicate = messageDao.queryBuilder().limit(1L).where().eq("send_id", message.sendId).countOf();
            if (duplicate > 0) {
                sendReceived(message.sendId, user.id);
                return 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        message.id = messageDao.maxId();
        message.content = content.optString("content");
        message.contentType = content.optString("contentType");
        if ("image".equals(message.contentType)) {
            // Image and audio content is itself JSON, for example {"url":"…","t":5} gives
            // audioTime 5; non-JSON content throws out of this method.
            JSONObject extraInformation = new JSONObject(content.optString("content"));
            message.image = extraInformation.optString("url");
            message.width = extraInformation.optInt("w");
            message.height = extraInformation.optInt("h");
            preDownloadImage(message);
        } else if ("audio".equals(message.contentType)) {
            JSONObject extraInformation = new JSONObject(content.optString("content"));
            message.audio = extraInformation.optString("url");
            message.audioTime = extraInformation.optInt("t");
        }
        message.createTime = System.currentTimeMillis();
        message.sendTime = content.optLong("sendTime");
        message.isRead = 0;
        message.mType = 5566;
        message.type = 3;
        message.group = group1;
        message.user = user;
        messageDao.createOrUpdate(message);

        // last_view_id is set only for the group's first message and kept afterwards.
        if (group1.last_view_id == 0) {
            group1.last_view_id = message.id;
        }

        group1.message = message;
        group1.updateTime = message.sendTime;
        groupDao.update(group1);
        // The receipt goes out only after the row and group are saved.
        sendReceived(message.sendId, user.id);
        EventBus.getDefault().post(message);
        return 1;
    }

    /**
     * Push messages need both "user" and "group" objects and a non-zero user id. The row id is the
     * server's "id", so createOrUpdate overwrites the same row on redelivery. styleType defaults
     * to 1, and the group's updateTime is local time, unlike the chat overload, which uses the
     * sender's sendTime.
     */
    private synchronized void saveMessage(Context context, JSONObject content, int mType) {
        try {
            if (!content.has("user")) return;
            if (!content.has("group")) return;
            JSONObject userJ = content.getJSONObject("user");
            long uid = userJ.optLong("id", 0);
            if (uid == 0) return;
            JSONObject groupJ = content.getJSONObject("group");
            String gid = groupJ.optString("id");
            if (uid == 0) return;

            Group group = groupDao.createGroup(context, gid);
            if (group == null) {
                return;
            }
            group.icon = groupJ.optString("icon");
            group.name = groupJ.optString("name");

            User user = new User();
            user.id = String.valueOf(uid);
            user.nick = userJ.optString("nick");
            user.head = userJ.optString("head");
            userDao.createOrUpdate(user);

            Message message = new Message();
            message.id = content.optLong("id");
            message.title = content.optString("title");
            message.content = content.optString("content");
            message.createTime = System.currentTimeMillis();
            message.sendTime = content.optLong("createTime");
            message.isRead = 0;
            message.mType = mType;
            message.styleType = content.optInt("styleType", 1);
            message.type = 3;
            message.uri = content.optString("uri");
            message.group = group;
            message.user = user;

            messageDao.createOrUpdate(message);

            if (group.last_view_id == 0) {
                group.last_view_id = message.id;
            }

            group.message = message;
            group.updateTime = System.currentTimeMillis();
            groupDao.createOrUpdate(group);

            EventBus.getDefault().post(message);
            MessageCountEvent messageCountEvent = new MessageCountEvent();
            messageCountEvent.unread = messageDao.unreadCount(context);
            EventBus.getDefault().post(messageCountEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Payloads without a "msg" object are ignored.
     */
    private void handelMessage(Context context, JSONObject content, int mType) {
        try {
            if (!content.has("msg")) return;
            saveMessage(context, content.getJSONObject("msg"), mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A badge needs a non-zero recordId and a set badgeDao. The open event is posted only when
     * createGroup returns a badge.
     */
    private void handel201Message(Context context, JSONObject content) {
        long recordId = content.optLong("recordId", 0);
        if (recordId == 0) {
            return;
        }
        if (badgeDao == null) return;
        if (badgeDao.createGroup(context, recordId, content.optString("url"), content.optString("text")) != null) {
            EventBus.getDefault().post(new OpenBadgeNotifyEvent());
        }
    }

    /**
     * The receipt frame carries msgType 2, the original msgId and the sender's uid, and is written
     * with the inherited sendMessage(String).
     */
    private void sendReceived(String msgId, String uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", msgId);
            jsonObject.put("msgType", 2);
            jsonObject.put("senderUid", uid);
            sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only on Wi-Fi: warms the image cache with the thumbnail url and stores it on the message, so
     * the next createOrUpdate saves it.
     */
    private void preDownloadImage(Message message) {
        if (!NetworkUtils.isWifi()) {
            return;
        }
        try {
            String thumbnailUrl = message.thumbnail();
            downloadImage(thumbnailUrl);
            message.thumbnail = thumbnailUrl;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide's preload only starts the load and returns at once, so true does not mean the image
     * has been downloaded.
     */
    private boolean downloadImage(String imageUrl) throws IOException {
        Glide.with(BaseApplication.app).load(imageUrl).preload();
        return true;
    }

    /**
     * Posted even when messageDao is null, so screens still show the failure.
     */
    private void updateFail(Message message) {
        message.state = -1;
        if (messageDao != null)
            messageDao.update(message);
        EventBus.getDefault().post(message);
    }


    /**
     * The group is saved before the message; last_view_id is set only when the group has none yet.
     */
    private void saveSendTo(Message message) {
        Group group = message.group;
        if (group.last_view_id == 0) {
            group.last_view_id = message.id;
        }
        group.message = message;
        group.updateTime = System.currentTimeMillis();
        groupDao.createOrUpdate(group);
        messageDao.createOrUpdate(message);
        EventBus.getDefault().post(message);
    }

    /**
     * Saves first so the row survives a failed write. When connected, the SendVO built from the
     * message is serialized with fastjson and written; otherwise the row is marked failed (-1) for
     * reSend.
     */
    private void saveAndSend(Message message) {
        saveSendTo(message);
        if (isConnected()) {
            String sendJson = JSON.toJSONString(SendVO.build(message));
            Logger.d("send json: %s", sendJson);
            sendMessage(sendJson);
        } else {
            updateFail(message);
        }
    }
}
