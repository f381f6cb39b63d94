/*
 * Wraps one static OkHttpClient in small per-request instances that carry a cancel tag and a cache
 * type. newCall derives a client with the file cache interceptor when needed. enqueue then buffers
 * the body on the OkHttp thread and posts the outcome to the main looper. The static client, cache
 * directory and debug flag are shared by every instance and set by init, so requests sent earlier
 * get OkHttp defaults and no cache. The blocking execute forms skip the callbacks and return null
 * instead of throwing.
 */
package com.quadavan.library.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.ByteString;
import okio.Okio;

/**
 * The app's HTTP client. init() sets up the one shared OkHttpClient; each request goes through an
 * instance made by the Builder, which tags the request (for cancelTag) and picks the cache type:
 * 0 is network only, any other type keeps the last good reply of a GET and hands it back when the
 * network fails. Callbacks of enqueue() run on the main thread, onStart() on the caller's.
 */
public class OKHttp {

    private static final String TAG = "OKHttp";
    /**
     * Bound to the main looper, so every callback of enqueue runs on the UI thread, whichever
     * OkHttp worker finished the call.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Starts as a default client so calls made before init still work, with OkHttp's default
     * timeouts and no interceptors; init replaces it.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Null until init runs; while null, newCall never adds the cache interceptor, so every cache
     * type behaves like 0.
     */
    private static File cacheDir;
    /**
     * Only controls the Log.d lines of enqueue; warnings are logged regardless.
     */
    private static boolean debug;

    /**
     * @param cacheDir where cached replies go; null means "http" in the app's cache dir
     * @param timeout  connect, read and write timeout in milliseconds
     */
    public static void init(Context context, File cacheDir, List<Interceptor> interceptors, boolean debug,
                            long timeout, int maxRequests, boolean retryOnConnectionFailure) {
        // In OkHttp a timeout of 0 means no timeout at all.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure);
        // Added in list order as application interceptors, so the first one sees the request
        // first; a null list adds none.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        client = builder.build();
        // Limits concurrent calls over all hosts; OkHttp rejects values below 1 with
        // IllegalArgumentException.
        client.dispatcher().setMaxRequests(maxRequests);
        // context is only read when cacheDir is null.
        OKHttp.cacheDir = cacheDir != null ? cacheDir : new File(context.getCacheDir(), "http");
        OKHttp.debug = debug;
    }

    /**
     * Cancels the queued and running calls whose request carries this tag.
     */
    public static void cancelTag(Object tag) {
        // Copied because queuedCalls() returns a list that can't be added to; queued and running
        // calls are both covered, and a null tag matches nothing.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private final Object tag;
    /**
     * 0 means network only; any other value turns on the file cache in newCall.
     */
    private final int cacheType;

    private OKHttp(Object tag, int cacheType) {
        this.tag = tag;
        this.cacheType = cacheType;
    }

    /**
     * newBuilder() shares the base client's dispatcher and connection pool, so cancelTag and the
     * maxRequests limit still apply to cached calls. The cache interceptor comes after the ones
     * from init, so it sits closest to the network. Any tag already on the request is replaced by
     * this instance's tag.
     */
    private Call newCall(Request request) {
        OkHttpClient httpClient = client;
        if (cacheType != 0 && cacheDir != null) {
            httpClient = client.newBuilder().addInterceptor(cache).build();
        }
        return httpClient.newCall(request.newBuilder().tag(tag).build());
    }

    /**
     * Sends the request; the reply (body read here, off the main thread) or the failure is handed
     * to the callback on the main thread, followed by onFinish(). A reply other than 2xx counts
     * as a failure.
     */
    public Call enqueue(Request request, final ResponseCallback<?> callback) {
        // The call is built first, then onStart runs on the caller's thread before the call is
        // handed to the dispatcher.
        Call call = newCall(request);
        callback.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Reached for transport errors and also from onResponse below, for a bad status or
                // a body that can't be read.
                if (debug) Log.d(TAG, call.request().url() + " failed: " + e);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The finally makes onFinish run even when the callback throws; the
                        // exception is logged instead of crashing the main thread.
                        try {
                            callback.onFailure(call, e);
                        } catch (Exception ex) {
                            Log.w(TAG, "onFailure of " + call.request().url(), ex);
                        } finally {
                            callback.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                if (debug) Log.d(TAG, call.request().url() + " -> " + response.code());
                final Response buffered;
                try {
                    // Example: a 404 becomes an IOException whose message starts "HTTP 404" and
                    // reaches callback.onFailure, never onResponse.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    ResponseBody body = response.body();
                    // The whole body is read into memory here, so the main-thread callback does no
                    // network I/O and can read the body after the original response is closed
                    // below.
                    buffered = response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
                } catch (IOException e) {
                    // This Callback's own onFailure, which logs and posts to the main thread; the
                    // finally still closes the response after the return.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closes the network response on every path; the buffered copy lives in
                    // memory, so closing doesn't touch it.
                    response.close();
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An exception here, such as the IOException that
                            // ResponseStringCallback wraps parse errors in, is only logged; it
                            // does not reach onFailure.
                            callback.onResponse(call, buffered);
                        } catch (Exception e) {
                            Log.w(TAG, "onResponse of " + call.request().url(), e);
                        } finally {
                            callback.onFinish();
                        }
                    }
                });
            }
        });
        // Lets the caller cancel this one call without a tag.
        return call;
    }

    /**
     * Blocking; null when the request could not be sent.
     */
    public Response execute(Request request) {
        try {
            // The caller owns the returned response and must close it; a non-2xx reply comes back
            // as is.
            return newCall(request).execute();
        } catch (IOException e) {
            Log.w(TAG, "execute " + request.url(), e);
            // A call cancelled by cancelTag also lands here, as an IOException.
            return null;
        }
    }

    /**
     * Blocking; the whole body parsed into clazz, or null on any failure.
     */
    public <T> T execute(Request request, Class<T> clazz) {
        Response response = execute(request);
        if (response == null) {
            return null;
        }
        try {
            // A non-2xx reply yields null without reading the body.
            return response.isSuccessful() ? JSON.parseObject(response.body().string(), clazz) : null;
        } catch (Exception e) {
            Log.w(TAG, "execute " + request.url(), e);
            return null;
        } finally {
            // Runs on every path, including a failed parse, to release the connection.
            response.close();
        }
    }

    /**
     * Keeps the body of each good GET reply under the MD5 of its URL and serves it back when the
     * network fails.
     */
    private static final Interceptor cache = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The name is the hex MD5 of the full URL string, query included, so ?page=1 and
            // ?page=2 are cached apart; the method is not part of the key.
            File file = new File(cacheDir, ByteString.encodeUtf8(request.url().toString()).md5().hex());
            Response response;
            try {
                // Only a thrown IOException, such as no connection or a timeout, leads to the
                // stored copy; an HTTP error reply is passed on and never replaced by cached data.
                response = chain.proceed(request);
            } catch (IOException e) {
                // With nothing stored, the original error is rethrown.
                if (!file.isFile()) {
                    throw e;
                }
                byte[] cached = Okio.buffer(Okio.source(file)).readByteArray();
                // Served as a plain 200 with message "cached", no headers and no content type, so
                // callers see a success and only the message marks it.
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                        .code(200).message("cached").body(ResponseBody.create(null, cached)).build();
            }
            // Error replies and all non-GET methods leave the file alone, so a stored copy is only
            // ever replaced by a newer good GET reply.
            if (!response.isSuccessful() || !"GET".equals(request.method())) {
                return response;
            }
            ResponseBody body = response.body();
            // bytes() consumes and closes the original body, which is why a new body built from
            // the same bytes is returned below.
            byte[] bytes = body.bytes();
            // The directory is made on first write; a write error propagates as the call's
            // failure.
            cacheDir.mkdirs();
            Okio.buffer(Okio.sink(file)).write(bytes).close();
            return response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
        }
    };

    public static class Builder {
        private final Object tag;
        /**
         * Stays 0, network only, when cacheType() is not called.
         */
        private int cacheType;

        /**
         * The tag may be null; such calls can't be cancelled by cancelTag.
         */
        public Builder(Object tag) {
            this.tag = tag;
        }

        public Builder cacheType(int cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public OKHttp build() {
            return new OKHttp(tag, cacheType);
        }
    }
}
