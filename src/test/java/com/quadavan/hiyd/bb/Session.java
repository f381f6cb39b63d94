package com.quadavan.hiyd.bb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.model.UserResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * For the bb, diet, settings, gold shop and pay job tests: the backend replacement up with its seed state, a new account
 * signed in through the app's own AuthApi, and the server's answers to that account.
 */
public final class Session {

    public final long uid;
    public final String token;

    private Session(long uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** Resets the backend and signs a new account in. */
    public static Session signUp() throws Exception {
        Backend.reset();
        String mobile = UUID.randomUUID().toString().substring(0, 8);
        JSONObject data = call("http://" + Backend.API + "/auth/registSimple.do", "mobile=" + mobile + "&pwd=cHdk").getJSONObject("data");
        AuthApi.login(JSON.toJavaObject(data, UserResponse.class));
        return new Session(data.getJSONObject("user").getLongValue("id"), data.getString("token"));
    }

    /** A GET on DOMAIN_M as this account; returns the whole envelope. */
    public JSONObject get(String pathAndQuery) throws Exception {
        return get(Backend.M, pathAndQuery);
    }

    /** A GET on host + path as this account; the whole envelope. */
    public JSONObject get(String host, String pathAndQuery) throws Exception {
        String sep = pathAndQuery.contains("?") ? "&" : "?";
        return call("http://" + host + pathAndQuery + sep + "uid=" + uid + "&token=" + token, null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static JSONObject call(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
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
