/*
 * Stand-in for the Weibo SDK 3.x, which no Maven repository serves. Sign-in is an outside service:
 * this is a plain stand-in, own code written from the app's calls (common.social.SocialController),
 * holding only the members the app calls. No Weibo app is reached and no sign-in is reported as done.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** No Weibo app answers: the listener hears an error at once. */
    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("微博不可用"));
        }
    }

    /** No Weibo screen was opened, so no result is Weibo's. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
