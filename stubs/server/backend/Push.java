/*
 * Replacement of the app's backend (stubs/): not the app's code. The push / IM websocket on the push
 * host (its own loopback address, port 80): ws://push.../connet?appId=..&uid=..&token=..; a newer connection of the
 * same user sends "otherLogin" to the older one; chats are acknowledged ("received") and delivered ("immsg") until
 * the receiver's receipt, notices ("message") are delivered once, both kept while the user is offline.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Push {

    /** uid → its open connection (the newest). */
    private static final Map<Long, WebSocket> online = new HashMap<>();
    /** uid → frames not yet delivered (chats stay until the receiver's receipt), by msgId. */
    private static final Map<Long, Map<String, JSONObject>> pending = new HashMap<>();

    private Push() {
    }

    /** A notice frame {code:"message", msgList:[{content, custom}]} for a user (custom varies by type). */
    public static synchronized void notice(long uid, String content, JSONObject custom) {
        JSONObject item = new JSONObject();
        item.put("content", content);
        item.put("custom", custom.toJSONString());
        JSONObject frame = new JSONObject();
        frame.put("code", "message");
        frame.put("msgList", new JSONArray(java.util.Collections.singletonList(item)));
        deliver(uid, "notice-" + System.nanoTime(), frame);
    }

    static void clear() {
        List<WebSocket> was;
        synchronized (Push.class) {
            pending.clear();
            was = new ArrayList<>(online.values());
            online.clear();
        }
        for (WebSocket ws : was) ws.close(); // outside the lock: the socket's own thread may hold the socket while it calls closed()
    }

    static void start(InetSocketAddress at) {
        CountDownLatch up = new CountDownLatch(1);
        Exception[] failed = new Exception[1];
        WebSocketServer server = new WebSocketServer(at) {
            @Override
            public void onStart() {
                up.countDown();
            }

            @Override
            public void onOpen(WebSocket ws, ClientHandshake handshake) {
                open(ws, handshake.getResourceDescriptor());
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                receive(ws, text);
            }

            @Override
            public void onClose(WebSocket ws, int code, String reason, boolean remote) {
                closed(ws);
            }

            @Override
            public void onError(WebSocket ws, Exception e) {
                if (ws == null) {
                    failed[0] = e;
                    up.countDown();
                }
            }
        };
        server.setReuseAddr(true);
        server.setDaemon(true);
        server.start();
        try {
            up.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] != null) throw new IllegalStateException("backend: push socket can't bind " + at, failed[0]);
    }

    private static void open(WebSocket ws, String resource) {
        WebSocket shut = null;
        synchronized (State.class) {
            synchronized (Push.class) {
                Map<String, String> q = query(resource);
                JSONObject user = resource.startsWith("/connet") && q.get("uid") != null && q.get("uid").matches("\\d+")
                        ? State.user(Long.parseLong(q.get("uid"))) : null;
                if (user == null || q.get("appId") == null || !String.valueOf(q.get("token")).equals(user.getString("_token"))) {
                    // not (or no longer) this user's session
                    ws.send("{\"code\":\"otherLogin\",\"msg\":\"token\"}");
                    shut = ws;
                } else {
                    long uid = user.getLongValue("id");
                    ws.setAttachment(uid);
                    WebSocket older = online.put(uid, ws);
                    if (older != null && older != ws) {
                        older.send("{\"code\":\"otherLogin\",\"msg\":\"使用新设备登录\"}");
                        shut = older;
                    }
                    flush(uid);
                }
            }
        }
        if (shut != null) shut.close(); // outside the locks, as in clear()
    }

    private static synchronized void closed(WebSocket ws) {
        Long uid = ws.getAttachment();
        if (uid != null && online.get(uid) == ws) online.remove(uid);
    }

    /** A chat (msgType 1) or a receipt (msgType 2) from a connected user. */
    private static void receive(WebSocket ws, String text) {
        synchronized (State.class) {
            synchronized (Push.class) {
                Long uid = ws.getAttachment();
                JSONObject in;
                try {
                    in = JSON.parseObject(text);
                } catch (RuntimeException e) {
                    return;
                }
                if (uid == null || in == null) return;
                String msgId = in.getString("msgId");
                if (in.getIntValue("msgType") == 2) {
                    Map<String, JSONObject> mine = pending.get(uid);
                    if (mine != null) mine.remove(msgId);
                    return;
                }
                if (in.getIntValue("msgType") != 1 || msgId == null) return;
                long now = System.currentTimeMillis();
                JSONObject row = new JSONObject();
                row.put("msgId", msgId);
                row.put("senderUid", uid);
                row.put("receiver", in.getString("receiver"));
                row.put("contentType", in.getString("contentType"));
                row.put("content", in.getString("content"));
                row.put("sendTime", now);
                State.insert("messages", row);
                JSONObject ack = new JSONObject();
                ack.put("code", "received");
                ack.put("msgId", msgId);
                ack.put("sendTime", now);
                ws.send(ack.toJSONString());
                String receiver = in.getString("receiver");
                JSONObject to = receiver != null && receiver.matches("\\d+") ? State.user(Long.parseLong(receiver)) : null;
                // receiver "1" is the feedback conversation: kept in messages, delivered to nobody
                if (to == null || "1".equals(receiver)) return;
                JSONObject me = State.user(uid);
                JSONObject sender = new JSONObject();
                sender.put("uid", String.valueOf(uid));
                sender.put("nick", me.getString("nick"));
                sender.put("head", me.getString("head"));
                JSONObject item = new JSONObject();
                item.put("msgId", msgId);
                item.put("content", row.getString("content"));
                item.put("contentType", row.getString("contentType"));
                item.put("sendTime", now);
                JSONObject frame = new JSONObject();
                frame.put("code", "immsg");
                frame.put("sender", sender);
                frame.put("msgList", new JSONArray(java.util.Collections.singletonList(item)));
                deliver(to.getLongValue("id"), msgId, frame);
            }
        }
    }

    /** Keeps a frame for a user and sends it when connected (notices are dropped once sent). */
    private static void deliver(long uid, String key, JSONObject frame) {
        pending.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(key, frame);
        WebSocket ws = online.get(uid);
        if (ws == null || !ws.isOpen()) return;
        ws.send(frame.toJSONString());
        if (key.startsWith("notice-")) pending.get(uid).remove(key);
    }

    /** Sends a newly connected user's pending frames; chats stay until the receipt. */
    private static void flush(long uid) {
        WebSocket ws = online.get(uid);
        Map<String, JSONObject> frames = pending.get(uid);
        if (ws == null || !ws.isOpen() || frames == null) return;
        for (Iterator<Map.Entry<String, JSONObject>> it = frames.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, JSONObject> e = it.next();
            ws.send(e.getValue().toJSONString());
            if (e.getKey().startsWith("notice-")) it.remove();
        }
    }

    private static Map<String, String> query(String resource) {
        Map<String, String> q = new HashMap<>();
        int start = resource.indexOf('?');
        if (start < 0) return q;
        for (String pair : resource.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                // a malformed value: left out, the connection is refused below
            }
        }
        return q;
    }
}
