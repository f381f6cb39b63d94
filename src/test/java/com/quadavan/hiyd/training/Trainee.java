/*
 * Shared helpers for the training tests. signUp sets the media-player shadow rules and wraps a new
 * Session, keeping its uid and token as a query suffix. api and m send calls to the two backend
 * hosts with that suffix appended, and data unwraps the envelope's data object from a GET. The
 * static helpers build the next started screen, lay a RecyclerView out so that every row is bound,
 * and collect all the texts in a view tree.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.bb.Session;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * For the training job tests: a new account signed in through the app (bb's Session), the
 * server's answers to that account on the main API host, and the screens the app starts.
 */
final class Trainee {

    /**
     * The suffix "uid=…&token=…" that is appended to every call this account makes.
     */
    final String auth;

    private Trainee(Session session) {
        auth = "uid=" + session.uid + "&token=" + session.token;
    }

    static Trainee signUp() throws Exception {
        // the host's media player plays every sound of the app as a short clip, and a call in the
        // wrong state is an error as on a device, not a crash
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The shadow setup comes before the sign-up, so every player created later gets it.
        return new Trainee(Session.signUp());
    }

    /** A call on DOMAIN as this account (a POST when form is not null); the whole envelope. */
    JSONObject api(String path, String form) throws Exception {
        return call(Backend.API, path, form);
    }

    /** The same on the host of the web tools (DOMAIN_M). */
    JSONObject m(String path, String form) throws Exception {
        return call(Backend.M, path, form);
    }

    private JSONObject call(String host, String path, String form) throws Exception {
        // Picks "&" when the path already has a query, so the auth suffix joins it. For example,
        // "/a?x=1" becomes "/a?x=1&uid=…&token=…", while "/a" becomes "/a?uid=…&token=…".
        return Session.call(host, path + (path.contains("?") ? "&" : "?") + auth, form);
    }

    JSONObject data(String path) throws Exception {
        // A null form makes this a GET. Only the data object is returned, and fastjson gives null
        // when the envelope has none.
        return api(path, null).getJSONObject("data");
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The screen the activity started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If the last started screen is of another class, the assertion fails and names both
        // classes. If nothing was started, the null intent throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the list out in a tall window, so every row is bound. */
    static RecyclerView layout(RecyclerView list) {
        // Exact specs of 1080 by 20000 px give the list room for every row, so all rows are bound
        // without any scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Every text shown under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The walk is depth-first: a view's own text comes before its children's, and children are
        // taken in index order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
