/*
 * Each platform implements this single call; the caller supplies both the Context and the finished
 * OkHttp Request.
 */
package com.quadavan.hiyd.wallet.common;

import android.content.Context;

import okhttp3.Request;

/**
 * A payment platform's order call: sends the caller-built order request and starts paying the
 * order the server returns.
 */
public interface IPayApi {

    void createOrder(Context context, Request request);
}
