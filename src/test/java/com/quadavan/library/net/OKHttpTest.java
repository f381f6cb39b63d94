/*
 * Runs OKHttp against a local server whose paths return a reply envelope with a business code, an
 * error envelope, a JSON array as data, or a plain 500. A Recorder callback writes each callback
 * into a shared event list. call enqueues the request and pumps the main looper until finish is
 * recorded, and each test then checks the exact order of events.
 */
package com.quadavan.library.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadavan.library.net.extend.ResponseCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/** The reply envelope reaching the callback the way the app's callers expect it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OKHttpTest {

    /**
     * count is an int, while the welcome reply sends it as the string "12", so parsing has to
     * coerce it.
     */
    public static class Item {
        public String name;
        public int count;
    }

    private HttpServer server;
    private String base;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Routes by path. Any path not listed gets the body oops with status 500.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = "/welcome".equals(path) ? "{\"result\":1,\"code\":215,\"msg\":\"\",\"data\":{\"name\":\"新人\",\"count\":\"12\"}}"
                    : "/denied".equals(path) ? "{\"result\":0,\"code\":1001,\"msg\":\"没有权限\",\"data\":null}"
                    : "/tools".equals(path) ? "{\"result\":1,\"code\":0,\"msg\":\"\",\"data\":[{\"id\":1}]}"
                    : "oops";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("oops".equals(body) ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Waits up to about 5 seconds (500 × 10 ms), idling the main looper each time, until onFinish
     * has run. JUnit makes a new instance for each test, so events starts empty.
     */
    private <T> void call(String path, ResponseCallback<T> callback) throws InterruptedException {
        new OKHttp.Builder(this).cacheType(0).build()
                .enqueue(new Request.Builder().url(base + path).build(), callback);
        for (int i = 0; i < 500 && !events.contains("finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records the error, failure and finish callbacks in the order they arrive, so each test only
     * supplies onResponse.
     */
    private abstract class Recorder<T> extends ResponseCallback<T> {
        @Override
        public void onResponseError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            events.add("failure");
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    }

    /** A business code (215 = new account) arrives in onResponse with its data, string numbers coerced. */
    @Test
    public void businessCodeWithDataReachesOnResponse() throws Exception {
        call("/welcome", new Recorder<Item>() {
            @Override
            public void onResponse(int code, Item data) {
                events.add("response " + code + " " + data.name + " " + data.count);
            }
        });
        // Code 215 is not zero, but the data is present, so it goes to onResponse with count
        // coerced to 12, and finish comes last.
        assertEquals("[response 215 新人 12, finish]", events.toString());
    }

    /** A non-zero code without data is an error: the server's message goes to onResponseError. */
    @Test
    public void errorCodeWithoutDataGoesToOnResponseError() throws Exception {
        call("/denied", new Recorder<Void>() {
            @Override
            public void onResponse(int code, Void data) {
                events.add("response " + code);
            }
        });
        // The reply has result 0 and null data, so onResponse is skipped and the server's code and
        // message reach onResponseError.
        assertEquals("[error 1001 没有权限, finish]", events.toString());
    }

    /** An HTTP error status is a transport failure, not a reply. */
    @Test
    public void httpErrorGoesToOnFailure() throws Exception {
        // /broken is not routed, so the server answers 500 and only onFailure and onFinish run.
        call("/broken", new Recorder<Item>() {
            @Override
            public void onResponse(int code, Item data) {
                events.add("response " + code);
            }
        });
        assertEquals("[failure, finish]", events.toString());
    }

    /** With T = String the callback gets the JSON text of data (e.g. the tools array). */
    @Test
    public void stringDataIsTheJsonTextOfData() throws Exception {
        call("/tools", new Recorder<String>() {
            @Override
            public void onResponse(int code, String data) {
                events.add(data);
            }
        });
        // The data array arrives as its JSON text, not as parsed objects.
        assertEquals("[[{\"id\":1}], finish]", events.toString());
    }
}
