package com.quadavan.library.net;

import okhttp3.Callback;
import okhttp3.Response;

/**
 * @param <T> parsed type that expected to handle at method {@link ResponseCallback#onResponse(Object)}.
 */
public abstract class ResponseCallback<T> implements Callback {

    /**
     * Called before http request makes sense.
     * eg. show progress indicator, disable clickable views...
     */
    public void onStart() {

    }

    /**
     * Called after request finished, whether request success or fail.
     */
    public void onFinish() {

    }

    /**
     * Converts the raw OkHttp response into T; whatever it returns is the value meant for
     * onResponse(T). May throw on unreadable bodies.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;
    /**
     * @param data data parsed from server.
     * @throws Exception
     */
    public abstract void onResponse(T data) throws Exception;

}
