/*
 * Runs the account side of the app: login requests, storing the session, refreshing the account,
 * logout, the nickname check, and a few background syncs. The login overloads all go into one
 * method. It sends the request, and on a response it may block the account, then stores the
 * session through login(UserResponse) and routes to a screen chosen by the result code. Session
 * state lives in UserPrefs_, which saveUserPrefs writes and refreshPrefs copies into static
 * HiApplication fields, so saveUserPrefs must run before refreshPrefs. saveUserPrefs also writes
 * matching web cookies. Requests share a device-info form body from createRequestBody.
 */
package com.quadavan.hiyd.welcome.api;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.quadavan.hiyd.Agreement;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.IntroActivity_;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.message.MessageClient_;
import com.quadavan.hiyd.personal.ModifyPwdResetActivity_;
import com.quadavan.hiyd.personal.event.RefreshUserEvent;
import com.quadavan.hiyd.personal.prefs.LoginPrefs_;
import com.quadavan.hiyd.personal.prefs.StepToolPrefs_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.model.PostTempPref_;
import com.quadavan.hiyd.training.StepsCounterService_;
import com.quadavan.hiyd.training.db.remote.BodyInfo;
import com.quadavan.hiyd.welcome.LoginInterceptActivity_;
import com.quadavan.hiyd.welcome.model.User;
import com.quadavan.hiyd.welcome.model.UserResponse;
import com.quadavan.hiyd.welcome.v2.CustomActivity_;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.DeviceUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.SharedPrefUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import org.androidannotations.api.BackgroundExecutor;

public class AuthApi {
    //登录接口等
    public static void login(final BaseActivity activity, Request request, final String progressString) {
        // Each shorter overload fills the missing arguments with false or null and delegates to
        // the full login method below.
        login(activity, request, progressString, false, null, null, null);
    }

    public static void login(final BaseActivity activity, Request request, final String progressString, Callback callback) {
        login(activity, request, progressString, false, null, null, callback);
    }

    public static void login(final BaseActivity activity, Request request, final String progressString, boolean checkError) {
        login(activity, request, progressString, checkError, null, null, null);
    }

    public static void login(final BaseActivity activity, Request request, final String progressString, boolean checkError, Callback callback) {
        login(activity, request, progressString, checkError, null, null, callback);
    }

    public static void login(final BaseActivity activity, Request request, final String progressString, final String mobile, final String vCode) {
        login(activity, request, progressString, false, mobile, vCode, null);
    }

    public static void login(final BaseActivity activity, Request request, final String progressString, final String mobile, final String vCode, Callback callback) {
        login(activity, request, progressString, false, mobile, vCode, callback);
    }

    public static void login(final BaseActivity activity, Request request, final String progressString, final boolean checkError, final String mobile, final String vCode) {
        login(activity, request, progressString, false, mobile, vCode, null);
    }

    /**
     * Shows a progress dialog while the request runs. A response stops and exits the app if the
     * account's id is in the blocked list; otherwise it hands the response to the callback, stores
     * the session and routes by code. Error and failure paths only dismiss the dialog.
     */
    public static void login(final BaseActivity activity, Request request, final String progressString, final boolean checkError, final String mobile, final String vCode, final Callback callback) {
        new OKHttp.Builder(activity).cacheType(0).build().enqueue(request, new ResponseCallback<UserResponse>() {

            @Override
            public void onStart() {
                super.onStart();
                activity.showProgressDialog(progressString);
            }

            @Override
            public void onResponse(final int code, UserResponse userResponse) throws Exception {
                activity.dismissProgressDialog();
                // A non-null result from Agreement.logout is searched for the returned user id as
                // text. A match shows an uncancelable notice whose only button exits the process,
                // and the session is not stored.
                String uids = Agreement.logout(activity);
                if (uids != null && uids.contains(String.valueOf(userResponse.user.id))) {
                    new AlertDialog.Builder(activity)
                            .setTitle("系统提示")
                            .setMessage("已注销登录帐号，暂不提供登录功能")
                            .setCancelable(false)
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            }).show();
                    return;
                }
                // The callback runs before AuthApi.login, so it sees the response while the prefs
                // still hold the previous session.
                if (callback != null) {
                    callback.onLogin(userResponse);
                }
                AuthApi.login(userResponse);
                // The session is already stored whatever the code is. Code 0, or checkError set,
                // opens MainActivity_ in a cleared task. Codes with no branch below store the
                // session and stay on the current screen.
                if (code == 0 || checkError) {
                    MainActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    activity.finish();
                } else if (code == 215) {
                    // For code 215, isRegister is set to true and a dialog that cannot be
                    // cancelled or dismissed by an outside touch is shown. Only its submit button
                    // moves on, opening CustomActivity_ and finishing this activity.
                    new LoginPrefs_(activity).isRegister().put(true);
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setView(R.layout.welcome_layout_after_register)
                            .setCancelable(false)
                            .show();

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            CustomActivity_.intent(activity).start();
                            activity.finish();
                        }
                    });

                } else if (code == 213) {
                    // For code 213, ModifyPwdResetActivity_ is opened with the mobile number and
                    // vCode passed to login and a redirectFlag of 1. Those are null when an
                    // overload without them was used.
                    ModifyPwdResetActivity_.intent(activity)
                            .mobileNo(mobile)
                            .vCode(vCode)
                            .redirectFlag(1)
                            .start();
                    activity.finish();
                }
            }

            @Override
            public void onResponseError(int code, String msg) throws Exception {
                super.onResponseError(code, msg);
                // Posted to the UI thread with runOnUiThread, so the dialog is dismissed there
                // even if this callback runs on another thread.
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });
                }
            }
        });
    }

    public static void refreshUser() {
        refreshUser(null);
    }

    /**
     * Does nothing when the stored guest flag is 1 or missing, so an unset flag counts as a guest
     * here. Otherwise it posts the device fields to getAccount.do.
     */
    public static void refreshUser(final ResponseCallback<UserResponse> callback) {
        Application app = BaseApplication.app;
        UserPrefs_ userPrefs = new UserPrefs_(app);
        boolean isGuest = userPrefs.guest().getOr(1) == 1;
        if (isGuest) {
            return;
        }
        FormBody.Builder builder = createRequestBody();
        FormBody body = builder.build();
        final Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/auth/getAccount.do")
                .post(body)
                .build();
        new OKHttp.Builder(null).cacheType(0).build().enqueue(request, new ResponseCallback<UserResponse>() {
            @Override
            public void onResponse(int code, UserResponse userResponse) throws Exception {
                // Keeps the stored token and replaces only the user fields. It then refreshes the
                // static copies and posts RefreshUserEvent, and only then hands the result to the
                // caller's callback. The callback runs only on a response, not on an error or
                // failure.
                saveUserPrefs(userResponse.user, new UserPrefs_(BaseApplication.app).token().get());
                refreshPrefs();
                EventBus.getDefault().post(new RefreshUserEvent());
                if (callback != null)
                    callback.onResponse(code, userResponse);
            }
        });
    }

    /**
     * Returns an open builder so callers can add their own fields before build(). osVer joins the
     * release and the SDK level, for example release "13" with SDK 33 gives "13: 33".
     */
    public static FormBody.Builder createRequestBody() {
        Application app = BaseApplication.app;
        String macAddress = DeviceUtils.uniqueId(app);
        return new FormBody.Builder()
                .add("mobileSign", macAddress)
                .add("mobileBrand", Build.BRAND)
                .add("mobileType", Build.MODEL)
                .add("deviceToken", DeviceUtils.deviceToken(app))
                .add("osVer", String.format("%s: %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT))
                .add("network", NetworkUtils.getType());
    }

    /**
     * A null response is ignored. Otherwise it clears SharedPrefUtils, then sets the steptool flag
     * back to false if this user is in the step tool disable list. After that it stores the user
     * and token, refreshes the statics and stops the message client.
     */
    public static void login(UserResponse userResponse) {
        if (userResponse != null) {
            Application app = BaseApplication.app;
            SharedPrefUtils.clear();
            StepToolPrefs_ stepToolPrefs = new StepToolPrefs_(app);
            String disables = stepToolPrefs.disable().getOr("");
            // The id is wrapped in commas, so user 42 searches for ",42,". That matches ",7,42,"
            // but not ",142,".
            String uid = String.format(",%d,", userResponse.user.id);
            if (disables.contains(uid)) {
                SharedPrefUtils.put("steptool", false);
            }
            saveUserPrefs(userResponse.user, userResponse.token);
            refreshPrefs();
            MessageClient_.getInstance_(app).stop(app);
        }
    }

    /**
     * Copies the stored user into HiApplication statics. Missing values fall back this way: coach
     * falls back to the user's gender, height to 170 and weight to 60. APP_UID is the stored id as
     * text.
     */
    public static void refreshPrefs() {
        Application app = BaseApplication.app;
        UserPrefs_ userPrefs = new UserPrefs_(app);
        HiApplication.APP_UID = String.valueOf(userPrefs.id().get());
        HiApplication.APP_TOKEN = userPrefs.token().get();
        HiApplication.USER_GENDER = userPrefs.gender().get();
        HiApplication.COACH_GENDER = userPrefs.coach().getOr(HiApplication.USER_GENDER);
        HiApplication.USER_HEIGHT = userPrefs.height().getOr(170f);
        HiApplication.USER_WEIGHT = userPrefs.weight().getOr(60f);
    }

    /**
     * A null user leaves prefs and cookies untouched. The token is stored as given and is also
     * written to the otoken cookie.
     */
    public static void saveUserPrefs(User user, String token) {
        if (user == null) {
            return;
        }

        Application app = BaseApplication.app;
        UserPrefs_ userPrefs = new UserPrefs_(app);
        // Clearing first means only the keys written below remain after apply.
        userPrefs.clear();
        UserPrefs_.UserPrefsEditor_ userPrefsEditor = userPrefs.edit();
        // An empty nick is replaced by the id as text, so user 1024 with no nick is stored as
        // "1024".
        userPrefsEditor.token().put(token)
                .guest().put(user.guest)
                .id().put(user.id)
                .nick().put(TextUtils.isEmpty(user.nick) ? String.valueOf(user.id) : user.nick)
                .head().put(user.head)
                .gender().put(user.gender)
                .birthday().put(user.birthday)
                .mySign().put(user.introduction)
                .defaultHead().put(user.defaultHead)
                .province().put(user.inRegion)
                .city().put(user.inCity)
                .mobile().put(user.mobile)
                .mobileType().put(user.mobileType)
                .height().put(user.height)
                .weight().put(user.weight)
                .fatRate().put(user.fatRate)
                .goalId().put(user.goalId)
                .modeId().put(user.modeId)
                .trainedTimesCount().put(user.trainedTimesCount)
                .trainedTotalDays().put(user.trainedTotalDays)
                .trainedTotalTime().put(user.trainedTotalTime)
                .weiboId().put(user.weiboId)
                .weiboNick().put(user.weiboNick)
                .weixinId().put(user.weixinId)
                .weixinNick().put(user.weixinNick)
                .qqId().put(user.qqId)
                .qqNick().put(user.qqNick);
        userPrefsEditor.apply();

        // The sync manager is created before CookieManager is used and synced at the end, so the
        // session cookies are flushed for web views. setCookie writes each pair for two domains.
        CookieSyncManager.createInstance(app);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        setCookie(cookieManager, "ouid", String.valueOf(user.id));
        setCookie(cookieManager, "otoken", token);
        setCookie(cookieManager, "appid", BaseApplication.APP_ID);
        setCookie(cookieManager, "os", "android");
        setCookie(cookieManager, "device_token", DeviceUtils.deviceToken(app));
        setCookie(cookieManager, "appver", PackageUtils.getVersion(app));
        setCookie(cookieManager, "appvercode", String.valueOf(PackageUtils.getVersionCode(app)));
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Drops the stored user, the static uid and token, DeviceUtils.token, the post drafts in
     * PostTempPref_ and the task_playgame entry. The message client is stopped on a background
     * thread and the step counter service is stopped.
     */
    public static void clear(Context context) {
        new UserPrefs_(context).clear();
        HiApplication.APP_TOKEN = null;
        HiApplication.APP_UID = null;
        DeviceUtils.token = null;
        new PostTempPref_(context).clear();
        SharedPrefUtils.remove("task_playgame");

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MessageClient_.getInstance_(context).stop(context);
            }
        });
        Intent intent = new Intent(context, StepsCounterService_.class);
        context.stopService(intent);
    }

    /**
     * Clears the session first, then opens IntroActivity_ with the logout flag in a new, cleared
     * task, so no screen of the old session stays on the back stack.
     */
    public static void logout(Context context) {
        clear(context);
        Intent intent = IntroActivity_
                .intent(context)
                .logout(true)
                .get();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unlike refreshUser, a missing guest flag counts as not a guest here. For a guest it opens
     * LoginInterceptActivity_ and returns true, so callers can stop what they were doing.
     */
    public static boolean checkGuest(Context context) {
        boolean isGuest = new UserPrefs_(context).guest().getOr(0) == 1;
        if (isGuest) {
            LoginInterceptActivity_.intent(context).start();
        }
        return isGuest;
    }

    /**
     * Writes the same key=value cookie under each of two domains, each with a leading dot in both
     * the URL and the domain attribute.
     */
    private static void setCookie(CookieManager manager, String key, String value) {
        manager.setCookie(".fitness-site.example", String.format("%s=%s; domain=.fitness-site.example", key, value));
        manager.setCookie(".quadavan.com", String.format("%s=%s; domain=.quadavan.com", key, value));
    }

    /**
     * Receives the raw login response after the blocked-account check and before the session is
     * stored.
     */
    public interface Callback {
        void onLogin(UserResponse response);
    }

    /**
     * Called once the user is known to have a nickname, either right away or after a successful
     * update.
     */
    public interface FinishCheckNickCallback {
        void onNext();
    }

    /**
     * With a stored nick, it calls onNext right away. Without one, it shows a nick dialog whose
     * submit button posts the trimmed text to updateNick.do.
     */
    public static void checkNick(final Activity activity, final FinishCheckNickCallback callback) {
        UserPrefs_ userPrefs_ = new UserPrefs_(activity);
        final String nick = userPrefs_.nick().get();
        if (TextUtils.isEmpty(nick)) {
            final Dialog dialog = new AlertDialog.Builder(activity)
                    .setView(R.layout.social_dialog_nick)
                    .show();
            dialog.findViewById(R.id.submit)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog == null)
                                return;
                            final EditText nick = (EditText) dialog.findViewById(R.id.nick);
                            FormBody.Builder builder = createRequestBody().add("nick", nick.getText().toString().trim());
                            final Request request = new Request.Builder()
                                    .url(HiApplication.DOMAIN + "/user/updateNick.do")
                                    .post(builder.build())
                                    .build();
                            new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Void>() {
                                @Override
                                public void onResponse(int code, Void response) throws Exception {
                                    // Only code 0 closes the dialog, stores the trimmed nick,
                                    // posts RefreshUserEvent and calls onNext. Any other code
                                    // leaves the dialog open and does not call onNext.
                                    if (code == 0) {
                                        dialog.dismiss();
                                        new UserPrefs_(activity).nick().put(nick.getText().toString().trim());
                                        EventBus.getDefault().post(new RefreshUserEvent());
                                        if (callback != null) {
                                            callback.onNext();
                                        }
                                    }
                                }
                            });
                        }
                    });
        } else {
            if (callback != null) {
                callback.onNext();
            }
        }
    }

    /**
     * Fetches getMyInfo.do as a GET with no body and stores the six body measurements in
     * UserPrefs_. A null response leaves them unchanged. saveUserPrefs clears these keys.
     */
    public static void loadLastShape() {
        final Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/healthReport/getMyInfo.do")
                .build();
        new OKHttp.Builder(null).cacheType(3).build().enqueue(request, new ResponseCallback<BodyInfo>() {
            @Override
            public void onResponse(int code, BodyInfo response) throws Exception {
                if (response != null) {
                    UserPrefs_ userPrefs = new UserPrefs_(HiApplication.app);
                    userPrefs.edit()
                            .bust().put(response.bust)
                            .arm().put(response.arm)
                            .waists().put(response.waists)
                            .iliac().put(response.iliac)
                            .hips().put(response.hips)
                            .thigh().put(response.thigh)
                            .apply();
                }
            }
        });
    }

    /**
     * Skipped when APP_UID is empty or "0". It sends the device's uniqueId as pushToken along with
     * the common device fields.
     */
    public static void bindPushToken() {
        if (TextUtils.isEmpty(HiApplication.APP_UID) || "0".equals(HiApplication.APP_UID))
            return;
        FormBody.Builder body = AuthApi.createRequestBody().add("pushToken", DeviceUtils.uniqueId(HiApplication.app));
        final Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/user/bindPushToken.do")
                .post(body.build())
                .build();
        // The response is ignored, so the binding is neither checked nor retried.
        new OKHttp.Builder(null).cacheType(0).build().enqueue(request, new ResponseCallback<UserResponse>() {
            @Override
            public void onResponse(int code, UserResponse response) throws Exception {

            }
        });
    }

}
