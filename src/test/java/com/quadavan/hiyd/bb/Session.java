/*
 * Drives the app under test over real HTTP and the Robolectric main looper. signUp resets Backend,
 * registers a random mobile through Backend.API and hands the reply to AuthApi.login, so the
 * returned uid and token belong to the account the app now treats as signed in. get appends that
 * uid and token to every query and passes the request to call, which is the single HTTP path for
 * both. waitFor, texts and weChatAnswers are static helpers that the screen tests share.
 */
package com.quadavan.hiyd.bb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.model.UserResponse;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * For the bb, diet, settings, gold shop and pay job tests: the backend replacement up with its seed state, a new account
 * signed in through the app's own AuthApi, and the server's answers to that account.
 */
public final class Session {

    /**
     * Account id taken from data.user.id of the registration reply; get sends it as the uid
     * parameter.
     */
    public final long uid;
    /**
     * Session token from data.token of the same reply, sent beside uid on every get.
     */
    public final String token;

    private Session(long uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** Resets the backend and signs a new account in. */
    public static Session signUp() throws Exception {
        // The reset comes first, so each test starts from the seed state before its account
        // exists.
        Backend.reset();
        // Eight characters of a random UUID give a mobile that differs on every run; the password
        // is a fixed form value.
        String mobile = UUID.randomUUID().toString().substring(0, 8);
        // Registration is a form POST; its data object holds the user and the token, and the same
        // object is mapped to UserResponse so the app's own login path stores the account.
        JSONObject data = call(Backend.API, "/auth/registSimple.do", "mobile=" + mobile + "&pwd=cHdk").getJSONObject("data");
        AuthApi.login(JSON.toJavaObject(data, UserResponse.class));
        return new Session(data.getJSONObject("user").getLongValue("id"), data.getString("token"));
    }

    /** A GET on DOMAIN_M as this account; returns the whole envelope. */
    public JSONObject get(String pathAndQuery) throws Exception {
        return get(Backend.M, pathAndQuery);
    }

    /** A GET on host + path as this account; the whole envelope. */
    public JSONObject get(String host, String pathAndQuery) throws Exception {
        // The separator depends on whether a query is already there: /appFood/getFoods becomes
        // /appFood/getFoods?uid=..&token=.., while /appFood/ysjsq?sex=2 gets &uid=..&token=..
        // added.
        String sep = pathAndQuery.contains("?") ? "&" : "?";
        return call(host, pathAndQuery + sep + "uid=" + uid + "&token=" + token, null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of an idle plus a 20 ms sleep, about 10 s; the sleep gives background
        // threads, such as HTTP or socket callbacks, time to post their results to the looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle and check after the loop, so a condition that turned true during the last
        // sleep still passes, and one still false fails with timed out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts the list shows in the view of that id, row by row. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached child views are read, so rows scrolled away or not yet laid out are
        // missing; rows without a TextView of that id are skipped, so a text's place in the result
        // can differ from its child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** A GET (form null) or form POST to one of the app's hosts; the whole envelope, also of an error status. */
    public static JSONObject call(String host, String pathAndQuery, String form) throws Exception {
        // Plain HTTP to the host; a null form leaves the connection a GET, a form makes it a
        // urlencoded POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + pathAndQuery).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and above are read from the error stream, so the caller gets the
        // server's error envelope instead of an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies until read returns -1 at the end of the stream; the body is then decoded as
            // UTF-8 and parsed as one JSON object.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** WeChat's answer as its app sends it: the resp's bundle to this app's entry screen (a wxapi activity), opened. */
    public static <T extends Activity> T weChatAnswers(Class<T> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The resp writes its fields into the bundle, which then travels as the args' bundle.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        // started directly, not through a PendingIntent, so that it is caught here
        args.launchMode = 0;
        Intent[] sent = new Intent[1];
        // The wrapper reports com.tencent.mm as its package to the SDK's send and keeps the built
        // intent in sent instead of starting anything.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, args);
        // from another app the platform delivers it only to an exported activity
        assertTrue(app.getPackageManager().resolveActivity(sent[0], 0).activityInfo.exported);
        // The captured intent, with the extras the SDK put in, is used to build the entry activity
        // through its full setup.
        return Robolectric.buildActivity(entry, sent[0]).setup().get();
    }
}
