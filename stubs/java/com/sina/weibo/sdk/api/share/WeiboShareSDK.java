/*
 * Stand-in for the Weibo SDK 3.x, which no Maven repository serves. Sharing is an outside service:
 * this is a plain stand-in, own code written from the app's calls, holding only the members the app
 * calls. No Weibo app is reached and no share is reported as done.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    /**
     * An API with no Weibo app behind it: registering and sending fail (false), and no intent holds
     * a Weibo response, so the handler hears nothing.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}
