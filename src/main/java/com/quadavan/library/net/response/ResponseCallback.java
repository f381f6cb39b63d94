/*
 * Redirects error replies to onError, whose default calls the parent's onResponseError directly,
 * so the toast still shows and the call never loops back here.
 */
package com.quadavan.library.net.response;

/**
 * The older form of {@link com.quadavan.library.net.extend.ResponseCallback}, where the error
 * callback is named onError.
 */
public abstract class ResponseCallback<T> extends com.quadavan.library.net.extend.ResponseCallback<T> {

    @Override
    public void onResponseError(int code, String msg) throws Exception {
        onError(code, msg);
    }

    public void onError(int code, String msg) throws Exception {
        super.onResponseError(code, msg);
    }
}
