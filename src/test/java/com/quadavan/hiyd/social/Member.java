/*
 * Lets a test act as another account against the backend replacement, through the same HTTP helper
 * the signed-in Session uses. join registers an account with a random eight-character mobile,
 * keeps the returned id and token, and sets the nick. post appends those credentials to every
 * path, and write builds a v2 post body on top of post. Every call returns the whole response
 * envelope and leaves reading the data field to the caller.
 */
package com.quadavan.hiyd.social;

import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.bb.Session;

import java.net.URLEncoder;
import java.util.UUID;

import backend.Backend;

/**
 * Another member of the backend replacement, acting over the wire beside the signed-in app user
 * (posting, following, chatting), for the social, personal and message job tests.
 */
public final class Member {

    /**
     * Fixed at join and sent with every post this member makes.
     */
    public final long uid;
    public final String token;

    private Member(long uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** A new account with its nick set. */
    public static Member join(String nick) throws Exception {
        // The first eight characters of a random UUID give a mobile that is unlikely to repeat
        // across the joins in one run.
        JSONObject data = call("/auth/registSimple.do", "mobile=" + UUID.randomUUID().toString().substring(0, 8) + "&pwd=cHdk")
                .getJSONObject("data");
        Member m = new Member(data.getJSONObject("user").getLongValue("id"), data.getString("token"));
        m.post("/user/updateNick.do", "nick=" + URLEncoder.encode(nick, "UTF-8"));
        return m;
    }

    /** A form POST to DOMAIN as this member; the whole envelope. */
    public JSONObject post(String path, String form) throws Exception {
        // The credentials go after a new "?", so path must carry no query of its own.
        return call(path + "?&uid=" + uid + "&token=" + token, form);
    }

    /** A v2 post of text (and circle) by this member; its id. */
    public long write(long circleId, String title, String text) throws Exception {
        JSONObject json = new JSONObject();
        json.put("circleId", String.valueOf(circleId));
        json.put("title", title);
        // The text gains a trailing line break here; the tests read posts back with that ending.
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
        return Session.call(host, pathAndQuery, form);
    }
}
