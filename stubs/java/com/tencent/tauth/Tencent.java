/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no Maven repository serves. Sharing
 * and sign-in are outside services: this is a plain stand-in, own code written from the app's calls,
 * holding only the members the app calls. No QQ app is reached; nothing is reported as done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** No QQ screen was opened, so no result is ever QQ's: false, and the listener hears nothing. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Sign-in is an outside service: no QQ app answers, so the listener hears an error. */
    public int login(Activity activity, String scope, IUiListener listener) {
        fail(listener);
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(listener);
    }

    private static void fail(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError("QQ不可用"));
        }
    }
}
