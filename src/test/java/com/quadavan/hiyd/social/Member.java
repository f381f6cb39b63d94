package com.quadavan.hiyd.social;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import backend.Backend;

/**
 * Another member of the backend replacement, acting over the wire beside the signed-in app user
 * (posting, following, chatting), for the social, personal and message job tests.
 */
public final class Member {

    public final long uid;
    public final String token;

    private Member(long uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** A new account with its nick set. */
    public static Member join(String nick) throws Exception {
        JSONObject data = call("/auth/registSimple.do", "mobile=" + UUID.randomUUID().toString().substring(0, 8) + "&pwd=cHdk")
                .getJSONObject("data");
        Member m = new Member(data.getJSONObject("user").getLongValue("id"), data.getString("token"));
        m.post("/user/updateNick.do", "nick=" + URLEncoder.encode(nick, "UTF-8"));
        return m;
    }

    /** A form POST to DOMAIN as this member; the whole envelope. */
    public JSONObject post(String path, String form) throws Exception {
        return call(path + "?&uid=" + uid + "&token=" + token, form);
    }

    /** A v2 post of text (and circle) by this member; its id. */
    public long write(long circleId, String title, String text) throws Exception {
        JSONObject json = new JSONObject();
        json.put("circleId", String.valueOf(circleId));
        json.put("title", title);
        json.put("content", text + "\n");
        json.put("medias", new Object[0]);
        return post("/postV2/add.do", "postJson=" + URLEncoder.encode(json.toJSONString(), "UTF-8"))
                .getJSONObject("data").getLongValue("postId");
    }

    public static JSONObject call(String pathAndQuery, String form) throws Exception {
        return call(Backend.API, pathAndQuery, form);
    }

    /** A GET (form null) or form POST to one of the app's hosts; the whole envelope. */
    public static JSONObject call(String host, String pathAndQuery, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + pathAndQuery).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            byte[] body = new byte[1 << 20];
            int n = 0;
            for (int r; (r = in.read(body, n, body.length - n)) > 0; ) n += r;
            return JSON.parseObject(new String(body, 0, n, StandardCharsets.UTF_8));
        }
    }
}
