/*
 * Wraps the WeChat, QQ and Weibo SDKs, which the constructor creates and registers, for
 * third-party sign-in. authorize records the platform and opens its login. QQ and Weibo report
 * back through onActivityResult, which the host screen must forward, and their SDK listeners then
 * call auth. auth makes the web requests on a new thread, fills the Bundle and reports to the
 * listener on the UI thread. currentSocialType, ssoHandler and qqListener carry state between
 * these calls, and onDestory clears it.
 */
package com.quadavan.hiyd.common.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sign-in with WeChat (1), QQ (2) and Weibo (3), and the platform APIs that ShareController
 * shares through. A finished sign-in reaches the listener as a Bundle with social_type, thirdUid,
 * unionId, access_token, name and portrait (keys a platform does not give are absent).
 */
public class SocialController {

    /**
     * WeChat app id, used both to register the SDK and when trading the code for a token.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Redirect address passed to AuthInfo for Weibo sign-in.
     */
    static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    protected IWXAPI mIwxapi;
    protected Tencent mTencent;
    protected IWeiboShareAPI mWeiboShareAPI;
    /**
     * Platform of the last authorize call; onActivityResult uses it to pick which SDK gets the
     * result.
     */
    protected int currentSocialType;

    private final SocialListener socialListener;
    /**
     * Kept between authorize and onActivityResult, because the answer must be handed to these same
     * objects.
     */
    private SsoHandler ssoHandler;
    private IUiListener qqListener;

    public SocialController(Activity activity, SocialListener socialListener) {
        this.socialListener = socialListener;
        // WeChat requests such as SendAuth are sent through this registered API.
        mIwxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        mIwxapi.registerApp(WX_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, WEIBO_APP_KEY);
        mWeiboShareAPI.registerApp();
    }

    /**
     * Whether the platform's app is installed: 1 and 4 WeChat, 2 and 5 QQ, 3 Weibo.
     */
    public boolean isSupport(Activity activity, int type) {
        // Types 4 and 5 are checked against the same apps as 1 and 2; any other type gives false.
        switch (type) {
            case 1:
            case 4:
                return mIwxapi.isWXAppInstalled();
            case 2:
            case 5:
                return isInstalled(activity, "com.tencent.mobileqq");
            case 3:
                return isInstalled(activity, "com.sina.weibo");
        }
        return false;
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, and that becomes
            // false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the platform's sign-in. WeChat answers through WXEntryActivity's WeixinEvent, which
     * the screen hands to auth; QQ and Weibo answer through onActivityResult.
     */
    public void authorize(final Activity activity, final int type) {
        // Stored before the switch, so an unknown type is recorded but opens nothing.
        currentSocialType = type;
        switch (type) {
            case 1:
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // WXEntryActivity accepts only a state that ends with the package name.
                req.state = "login_" + activity.getPackageName();
                mIwxapi.sendReq(req);
                break;
            case 2:
                qqListener = new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        try {
                            // QQ's login response is read as JSON; its openid becomes thirdUid.
                            JSONObject json = new JSONObject(response.toString());
                            Bundle values = new Bundle();
                            values.putString("thirdUid", json.optString("openid"));
                            values.putString("access_token", json.optString("access_token"));
                            auth(activity, 2, values, socialListener);
                        } catch (Exception e) {
                            // A response that is not valid JSON ends here and reaches the
                            // listener's onError.
                            onFail(e);
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        onFail(new Exception(uiError.errorMessage));
                    }

                    @Override
                    public void onCancel() {
                        if (socialListener != null) {
                            socialListener.onCancel();
                        }
                    }

                    @Override
                    public void onWarning(int code) {
                    }
                };
                mTencent.login(activity, "all", qqListener);
                break;
            case 3:
                ssoHandler = new SsoHandler(activity, new AuthInfo(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, "all"));
                ssoHandler.authorize(new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        Bundle values = new Bundle();
                        // Weibo gives uid and access_token in its bundle; they are renamed to the
                        // keys auth and the listener expect.
                        values.putString("thirdUid", bundle.getString("uid"));
                        values.putString("access_token", bundle.getString("access_token"));
                        auth(activity, 3, values, socialListener);
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        onFail(e);
                    }

                    @Override
                    public void onCancel() {
                        if (socialListener != null) {
                            socialListener.onCancel();
                        }
                    }
                });
                break;
        }
    }

    private void onFail(Exception e) {
        if (socialListener != null) {
            socialListener.onError(e);
        }
    }

    /**
     * Completes a sign-in from the platform's answer, off the main thread. WeChat's answer is a
     * one-time code ("code", or "ex" on failure), traded at WeChat for the token and then the
     * user's nickname and picture; QQ's and Weibo's answers carry the token, with which the user's
     * nickname and picture are asked of QQ or Weibo.
     */
    public void auth(final Activity activity, final int type, final Bundle values, final SocialListener listener) {
        // With no listener or no values, nothing happens, not even an error report.
        if (listener == null || values == null) {
            return;
        }
        // Stored as text, so type 3 becomes "3".
        values.putString("social_type", String.valueOf(type));
        // A WeChat answer carrying "ex" is a failure and stops before any network call.
        if (type == 1 && values.containsKey("ex")) {
            listener.onError(new Exception(values.getString("ex")));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each sign-in gets a new client, and every request below runs synchronously
                    // on this worker thread.
                    OkHttpClient client = new OkHttpClient();
                    if (type == 2) {
                        JSONObject user = getJson(client, "https://graph.qq.com/user/get_user_info?access_token="
                                + values.getString("access_token") + "&oauth_consumer_key=" + QQ_APP_ID + "&openid=" + values.getString("thirdUid"));
                        values.putString("name", user.optString("nickname"));
                        values.putString("portrait", user.optString("figureurl_qq_2"));
                    } else if (type == 3) {
                        JSONObject user = getJson(client, "https://api.weibo.com/2/users/show.json?access_token="
                                + values.getString("access_token") + "&uid=" + values.getString("thirdUid"));
                        values.putString("name", user.optString("screen_name"));
                        values.putString("portrait", user.optString("avatar_large"));
                    } else {
                        // The profile call needs both access_token and openid from this reply, so
                        // the two calls must run in this order.
                        JSONObject token = getJson(client, "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WX_APP_ID
                                + "&secret=" + WX_APP_SECRET + "&code=" + values.getString("code") + "&grant_type=authorization_code");
                        JSONObject user = getJson(client, "https://api.weixin.qq.com/sns/userinfo?access_token="
                                + token.getString("access_token") + "&openid=" + token.getString("openid"));
                        // getString throws when a key is missing, so a token reply without openid
                        // or access_token ends in onError.
                        values.putString("thirdUid", token.getString("openid"));
                        values.putString("access_token", token.getString("access_token"));
                        // The profile's unionid is preferred. The token reply's unionid is the
                        // fallback, and an empty string if neither has one.
                        values.putString("unionId", user.optString("unionid", token.optString("unionid")));
                        values.putString("name", user.optString("nickname"));
                        values.putString("portrait", user.optString("headimgurl"));
                    }
                    // Results go back through runOnUiThread, so the listener's methods run on the
                    // main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(values);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure here, whether network, JSON or an API error raised by getJson,
                    // reaches onError on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static JSONObject getJson(OkHttpClient client, String url) throws Exception {
        // A blocking call that throws on network failure before any body is read.
        okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            JSONObject json = new JSONObject(response.body().string());
            // WeChat's errors carry errcode, QQ's a non-zero ret, Weibo's error_code
            if (json.optInt("errcode") != 0 || json.optInt("ret") != 0 || json.optInt("error_code") != 0) {
                // The message falls back from errmsg to msg to error. For example, a reply with
                // ret 1 and a msg throws with that msg, while errcode 0, ret 0 and no error_code
                // pass.
                throw new Exception(json.optString("errmsg", json.optString("msg", json.optString("error"))));
            }
            return json;
        } finally {
            // Closed in finally, whether parsing succeeds or throws.
            response.close();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the SDK of the last authorize call gets the result; WeChat's answer never comes
        // through here.
        if (currentSocialType == 3 && ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else if (currentSocialType == 2 && qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    public void onDestory() {
        if (mIwxapi != null) {
            // Dropping both handlers makes a later onActivityResult do nothing, since each branch
            // needs its handler to be set.
            mIwxapi.detach();
        }
        ssoHandler = null;
        qqListener = null;
    }

    /**
     * auth reports onComplete and its network errors on the main thread. The early "ex" error, and
     * SDK errors and cancels, arrive on whatever thread makes those calls.
     */
    public interface SocialListener {
        void onComplete(Bundle values);

        void onError(Exception e);

        void onCancel();
    }
}
