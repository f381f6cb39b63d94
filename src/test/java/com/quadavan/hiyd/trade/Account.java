package com.quadavan.hiyd.trade;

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
 * For the settings, gold shop and pay tests: the backend replacement reset to its seed, a new
 * account signed in through the app's AuthApi, and calls to the server as that account.
 */
public final class Account {

    public final long uid;
    public final String token;

    private Account(long uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public static Account signUp() throws Exception {
        Backend.reset();
        String mobile = UUID.randomUUID().toString().substring(0, 8);
        JSONObject data = call("http://" + Backend.API + "/auth/registSimple.do", "mobile=" + mobile + "&pwd=cHdk").getJSONObject("data");
        AuthApi.login(JSON.toJavaObject(data, UserResponse.class));
        return new Account(data.getJSONObject("user").getLongValue("id"), data.getString("token"));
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
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
