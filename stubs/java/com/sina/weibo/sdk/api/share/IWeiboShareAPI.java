/*
 * Stand-in for the Weibo SDK 3.x, which no Maven repository serves. Sharing is an outside service:
 * this is a plain stand-in, own code written from the app's calls, holding only the members the app
 * calls. A Weibo answer comes through IWeiboShareAPI.handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
