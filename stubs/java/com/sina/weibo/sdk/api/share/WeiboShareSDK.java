/*
 * Stand-in for the Weibo SDK 3.x, which no Maven repository serves. Sharing is an outside service:
 * this is a plain stand-in, own code written from the app's calls, holding only the members the app
 * calls. It shares nothing itself: without the Weibo app sending fails; with it, the outcome is
 * whatever that app answers.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

    /**
     * An API that hands a share to the Weibo app when it is installed (else sending fails, false)
     * and reads that app's answer from the intent it starts this app's WBShareActivity with.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        // appKey and context go unused; the SDK's API keeps the app key to name this app to Weibo.
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                // Registers nothing; the SDK's registerApp registers the app key with the
                // installed Weibo app.
                return false;
            }

            /** The answer's errCode extra: 0 done, 1 cancelled, 2 failed; an intent without one is no answer. */
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResponse answer = new BaseResponse();
                answer.errCode = intent.getIntExtra("errCode", 2);
                response.onResponse(answer);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                try {
                    activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                activity.startActivity(new Intent().setPackage("com.sina.weibo")
                        .putExtra("transaction", request.transaction).putExtra("text", request.multiMessage.textObject.text));
                return true;
            }
        };
    }
}
