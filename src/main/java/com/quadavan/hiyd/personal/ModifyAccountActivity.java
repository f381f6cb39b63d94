/*
 * Lets the user bind a phone number to the account or replace it: they enter a number, ask for a
 * verification code, then submit the number with that code. sendCode and submit both check that
 * the number is non-empty and valid, pass it through Des.encode, and post a form built by
 * AuthApi.createRequestBody through OKHttp with cacheType 0. The type field decides the title,
 * whether a confirmation dialog appears, and which endpoint and field names submit uses. vCode,
 * the old phone's code, is sent only for TYPE_RE_MODIFY. The cdt timer starts after a successful
 * code request and keeps both code buttons disabled for sixty seconds.
 */
package com.quadavan.hiyd.personal;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.Des;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ModifyAccountActivity extends ToolbarBaseActivity {

    /**
     * These values are compared with type. TYPE_BIND picks the bind title, and TYPE_RE_MODIFY
     * picks the dialog and the rebind endpoint. Any other value, including TYPE_MODIFY or the
     * default 0, gets the change title and the bindMobile.do endpoint.
     */
    public static final int TYPE_BIND = 1;//绑定手机
    public static final int TYPE_MODIFY = 2;
    public static final int TYPE_RE_MODIFY = 3;//修改手机，带旧手机验证码

    UserPrefs_ userPrefs;

    int type;

    /**
     * Code from the old phone, read by submit only when type is TYPE_RE_MODIFY.
     */
    String vCode;

    EditText mobile;
    EditText code;
    Button getCode;

    View getCodeByMobile;

    /**
     * Relies on type already being set when it runs; any value other than TYPE_BIND shows the
     * change title.
     */
    void onAfterViews() {
        setTitleName(type == TYPE_BIND ? "绑定手机" : "更换手机");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer's onTick and onFinish from touching the buttons once the
        // screen is gone.
        super.onDestroy();
        if (cdt != null) {
            cdt.cancel();
        }
        cdt = null;
    }

    /**
     * Asks for a code with request type 1; the server receives the value as-is.
     */
    public void onClickGetCode(View view) {
        sendCode(1);
    }

    /**
     * Same request as onClickGetCode, but with request type 2.
     */
    public void onClickGetCodeByMobile(View view) {
        sendCode(2);
    }

    public void onClickSubmit(View view) {
        final String mobileText = mobile.getText().toString();
        final String codeText = code.getText().toString();

        if (TextUtils.isEmpty(mobileText)) {
            mobile.setError(mobile.getHint());
            mobile.requestFocus();
            return;
        }

        if (!Utils.isMobileValid(mobileText)) {
            mobile.setError("无效的手机号码");
            mobile.requestFocus();
            return;
        }

        String num = mobileText.toString();
        // Only the rebind case asks for confirmation, showing the plain number. The negative
        // button does nothing, so no request is sent.
        if (type == TYPE_RE_MODIFY) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submit(num, codeText);
                }
            };
            new AlertDialog.Builder(this).setTitle("警告")
                    .setMessage("您确定要修改帐号为：" + num)
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            submit(num, codeText);
        }
    }

    private void submit(final String num, String code) {
        String source;
        try {
            source = Des.encode(num);
        } catch (Exception e) {
            e.printStackTrace();
            source = null;
        }
        Request request = null;
        // TYPE_RE_MODIFY sends the old phone's vCode plus the new number and its code to
        // rebindMobile.do. Every other type sends mobile and vCode to bindMobile.do.
        if (type == TYPE_RE_MODIFY) {
            FormBody body = AuthApi.createRequestBody()
                    .add("oldMobileVCode", vCode)
                    .add("newMobile", source)
                    .add("newMobileVCode", code)
                    .build();
            request = new Request.Builder().url(HiApplication.DOMAIN +
                    "/auth/rebindMobile.do").post(body).build();
        } else {
            FormBody body = AuthApi.createRequestBody()
                    .add("mobile", source)
                    .add("vCode", code)
                    .build();
            request = new Request.Builder().url(HiApplication.DOMAIN + "/auth/bindMobile.do")
                    .post(body).build();
        }

        if (request != null) {
            showProgressDialog("提交手机号码...");
            OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();
            okHttp.enqueue(request, new ResponseCallback<Void>() {
                @Override
                public void onResponse(int resultCode, Void data) throws Exception {
                    // Only resultCode 0 counts as success. The plain, unencoded number is then
                    // saved locally with mobileType 1, which ModifyPwdActivity shows as bound. The
                    // user info is refreshed and AccountActivity_ is opened.
                    if (resultCode == 0) {
                        ToastUtils.showToast("修改成功");
                        userPrefs.edit().mobile().put(num).mobileType().put(1).apply();//同时更新本地
                        AuthApi.refreshUser();//刷新用户信息
                        AccountActivity_.intent(getActivity()).start();//跳转到account
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * The type parameter hides the field and is sent as the request's type value, so the screen's
     * own type has no effect on this call.
     */
    private void sendCode(int type) {

        final String mobileText = mobile.getText().toString();

        if (TextUtils.isEmpty(mobileText)) {
            mobile.setError(mobile.getHint());
            mobile.requestFocus();
            return;
        }

        if (!Utils.isMobileValid(mobileText)) {
            mobile.setError("无效的手机号码");
            mobile.requestFocus();
            return;
        }

        String phoneNum = mobileText;
        // If encoding throws, nothing is sent and the buttons stay enabled.
        try {
            phoneNum = Des.encode(phoneNum);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Both buttons are disabled before the request so a second tap cannot send another one.
        // They come back on error or failure, or when cdt finishes after a success.
        getCode.setEnabled(false);
        getCodeByMobile.setEnabled(false);

        showProgressDialog("发送验证码...");
        FormBody body = AuthApi.createRequestBody()
                .add("mobile", phoneNum)
                .add("type", String.valueOf(type))
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN +
                "/auth/sendVCodeWithCheckMobile.do").post(body).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();

        okHttp.enqueue(request, new ResponseCallback<Void>() {

            @Override
            public void onResponse(int resultCode, Void data) throws Exception {

                // On success the countdown starts and focus moves to the code field, ready for
                // entry.
                if (resultCode == 0) {
                    cdt.start();
                    code.requestFocus();
                }
            }

            @Override
            public void onResponseError(int resultCode, String errorMsg) throws Exception {
                super.onResponseError(resultCode, errorMsg);
                getCode.setEnabled(true);
                getCodeByMobile.setEnabled(true);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                getCode.setEnabled(true);
                getCodeByMobile.setEnabled(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sixty seconds with one-second ticks. The label shows whole seconds by integer division, so a
     * millisUntilFinished of 42500 shows 42.
     */
    private CountDownTimer cdt = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setText(String.format("获取验证码(%d)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When the minute ends, both buttons are enabled again so a new code can be requested.
            getCode.setText("重新获取");
            getCode.setEnabled(true);
            getCodeByMobile.setEnabled(true);
        }
    };
}
