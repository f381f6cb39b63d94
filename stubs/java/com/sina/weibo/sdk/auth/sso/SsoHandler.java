/*
 * Stand-in for the Weibo SDK 3.x, which no Maven repository serves. Sign-in is an outside service:
 * this is a plain stand-in, own code written from the app's calls (common.social.SocialController),
 * holding only the members the app calls. It signs no one in itself: without the Weibo app the
 * listener hears an error; with it, the sign-in is whatever that app's screen answers.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    /** The request code the Weibo app's sign-in screen answers to. */
    private static final int REQUEST_SIGN_IN = 0x5742;

    private final Activity activity;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        // authInfo is ignored; the SDK's handler sends its app key and scope with the sign-in.
        this.activity = activity;
    }

    /** Without the Weibo app the listener hears an error at once; with it, its sign-in screen is opened. */
    public void authorize(WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        try {
            activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The SDK's authorize opens a web sign-in page instead when the Weibo app is missing.
            listener.onWeiboException(new WeiboException("微博不可用"));
            return;
        }
        this.listener = listener;
        activity.startActivityForResult(new Intent().setPackage("com.sina.weibo"), REQUEST_SIGN_IN);
    }

    /** The Weibo app's answer: its extras (uid, access_token) when it signed in, else a cancel. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
