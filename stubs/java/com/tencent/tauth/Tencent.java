/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no Maven repository serves. Sharing
 * and sign-in are outside services: this is a plain stand-in, own code written from the app's calls,
 * holding only the members the app calls. It signs in and shares nothing itself: without the QQ app
 * the listener hears an error; with it, the outcome is whatever that app's screen answers.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The request codes the QQ app's sign-in and share screens answer to. */
    private static final int REQUEST_LOGIN = 0x5151, REQUEST_SHARE = 0x5152;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        // appId and context are ignored and each call builds a new object; the SDK keeps the app
        // id and reuses one shared instance.
        return new Tencent();
    }

    /**
     * The QQ app's answer, if the result is one: its extras as JSON (openid, access_token for a
     * sign-in) when it finished, else a cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            JSONObject response = new JSONObject();
            try {
                for (String key : data.getExtras().keySet()) {
                    response.put(key, data.getExtras().get(key));
                }
            } catch (JSONException e) {
                listener.onError(new UiError(e.getMessage()));
                return true;
            }
            listener.onComplete(response);
        } else {
            listener.onCancel();
        }
        return true;
    }

    /** Without the QQ app the listener hears an error at once; with it, its sign-in screen is opened. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // scope is ignored here; the SDK asks the user for exactly these permissions.
        return open(activity, null, REQUEST_LOGIN, listener) ? 0 : -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        open(activity, params, REQUEST_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        open(activity, params, REQUEST_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        open(activity, params, REQUEST_SHARE, listener);
    }

    private static boolean open(Activity activity, Bundle params, int requestCode, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError("QQ不可用"));
            }
            return false;
        }
        Intent intent = new Intent().setPackage("com.tencent.mobileqq");
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
