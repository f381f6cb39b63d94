/*
 * Wraps one SocialController, built in onAfterInject with the shared socialListener, and routes
 * clicks, activity results, WeChat events and destruction into it. A click disables the sns row
 * and asks the controller to authorize. The answer comes back to socialListener, either directly
 * or, for WeChat, as a WeixinEvent that is first passed through auth. A finished sign-in becomes a
 * form posted to /auth/loginThrift.do through AuthApi.login.
 */
package com.quadavan.hiyd.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.social.SocialController;
import com.quadavan.hiyd.common.social.event.WeixinEvent;
import com.quadavan.hiyd.personal.prefs.LoginPrefs_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.model.UserResponse;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Base of the sign-in screens: the toolbar and the WeChat (1), QQ (2) and Weibo (3) sign-in
 * buttons in the sns row. A finished platform sign-in logs in through AuthApi like the phone login.
 */
public abstract class BaseSnsActivity extends BaseActivity {

    protected AppBarLayout appBarLayout;

    protected Toolbar toolbar;

    protected TextView customTitleName;

    protected ViewGroup sns;

    protected View sns_wechat;

    protected View sns_qq;

    protected View sns_weico;

    protected LoginPrefs_ loginPrefs_;

    private SocialController mSocialController;

    /**
     * Must run before any click, event, result or onDestroy, since those use mSocialController
     * without a null check. socialListener is already set here because field initializers run
     * during construction.
     */
    protected void onAfterInject() {
        mSocialController = new SocialController(this, socialListener);
    }

    /**
     * A null toolbar is allowed for layouts without one. The title is emptied and the navigation
     * icon acts as the back key.
     */
    protected void setupToolbar() {
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Ids other than the three buttons fall through and do nothing.
     */
    public void onClickSns(View view) {
        switch (view.getId()) {
            case R.id.sns_wechat:
                onSocialClick(1);
                break;
            case R.id.sns_qq:
                onSocialClick(2);
                break;
            case R.id.sns_weico:
                onSocialClick(3);
                break;
        }
    }

    /**
     * Only types 1, 2 and 3 have a message, so any other unsupported type shows nothing.
     */
    protected void onSocialClick(int type) {
        if (mSocialController.isSupport(this, type)) {
            // The buttons stay off until the sign-in answers (LoginBaseActivity turns them on
            // again on resume)
            setSnsEnabled(false);
            mSocialController.authorize(this, type);
        } else {
            switch (type) {
                case 3:
                    ToastUtils.showToast("您没有安装新浪微博客户端");
                    break;
                case 2:
                    ToastUtils.showToast("您没有安装腾讯QQ客户端");
                    break;
                case 1:
                    ToastUtils.showToast("您没有安装微信客户端");
                    break;
            }
        }
    }

    /**
     * Toggles every child of the sns row, whatever it is, and does nothing while sns is unbound.
     */
    private void setSnsEnabled(boolean enabled) {
        if (sns != null) {
            for (int i = 0; i < sns.getChildCount(); i++) {
                sns.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each WeixinEvent posted while the activity is
     * registered. Codes other than 0, -2 and -4 are ignored.
     */
    public void onEventMainThread(WeixinEvent event) {
        // WeChat result codes: 0 ok, -2 user cancelled, -4 auth denied
        if (event.code == 0) {
            mSocialController.auth(this, 1, event.values, socialListener);
        } else if (event.code == -2) {
            socialListener.onCancel();
        } else if (event.code == -4) {
            socialListener.onError(new Exception("微信授权失败!"));
        }
    }

    /**
     * Every result reaches the controller after the base class has seen it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSocialController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSocialController.onDestory();
    }

    /**
     * Shared by the controller, by the auth call in onEventMainThread and by the WeChat error and
     * cancel paths. onError and onCancel turn the sns row back on; onComplete leaves it off while
     * the login runs.
     */
    private final SocialController.SocialListener socialListener = new SocialController.SocialListener() {
        @Override
        public void onComplete(final Bundle values) {
            // Missing keys become empty strings in the form rather than null.
            FormBody.Builder builder = AuthApi.createRequestBody()
                    .add("nick", values.getString("name", ""))
                    .add("head", values.getString("portrait", ""))
                    .add("thirdType", values.getString("social_type", ""))
                    .add("thirdUid", values.getString("thirdUid", ""))
                    .add("unionId", values.getString("unionId", ""))
                    .add("thirdToken", values.getString("access_token", ""));
            AuthApi.login(BaseSnsActivity.this, new Request.Builder()
                    .url(HiApplication.DOMAIN + "/auth/loginThrift.do")
                    .post(builder.build())
                    .build(), "登录中...", new AuthApi.Callback() {
                @Override
                public void onLogin(UserResponse user) {
                    // On success the platform type and its thirdUid are kept in LoginPrefs.
                    LoginPrefs_ loginPrefs = new LoginPrefs_(HiApplication.app);
                    loginPrefs.type().put(values.getString("social_type"));
                    loginPrefs.value().put(values.getString("thirdUid"));
                }
            });
        }

        @Override
        public void onError(Exception e) {
            ToastUtils.showToast("登录失败: " + e.getMessage());
            setSnsEnabled(true);
        }

        @Override
        public void onCancel() {
            setSnsEnabled(true);
        }
    };
}
