/*
 * Bridges the raw-response callback to a text one; when called from OKHttp.enqueue the body is
 * already in memory, so string() does no network I/O on the main thread.
 */
package com.quadavan.library.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Hands the whole body, as text, to onResponse(String).
 */
public abstract class ResponseStringCallback extends ResponseCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            onResponse(parseNetworkResponse(response));
        } catch (IOException e) {
            // Other exceptions are wrapped to fit the throws IOException clause; onFailure stays
            // empty by default.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }
}
