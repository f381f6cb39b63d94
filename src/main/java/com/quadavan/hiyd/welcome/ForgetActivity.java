/*
 * Both actions check the input the same way, encode the mobile with Des.encode, post a form built
 * from AuthApi.createRequestBody and show a progress dialog until the call ends. Getting a code
 * disables the button and, on success, starts cdt, which counts 60 seconds on the button before
 * turning it back on. Submit also checks the code and the password rule, encodes the password too
 * and closes the screen when the server answers 0.
 */
package com.quadavan.hiyd.welcome;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.Des;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.Utils;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Forgotten password: a code sent to the phone number sets a new password.
 */
public class ForgetActivity extends ToolbarBaseActivity {

    /**
     * Package-private so ForgetActivity_ can assign the bound views.
     */
    EditText mobile;

    EditText code;

    EditText password;

    Button getCode;

    /**
     * Runs after the views are bound, so the title view exists.
     */
    void onAfterViews() {
        setTitleName("找回密码");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer change getCode after the screen is gone.
        cdt.cancel();
    }

    public void onClickGetCode(View view) {
        String mobileText = mobile.getText().toString();
        if (!checkMobile(mobileText)) {
            return;
        }
        try {
            mobileText = Des.encode(mobileText);
        } catch (Exception e) {
            e.printStackTrace();
            // An encoding failure gives up quietly, before the button is disabled.
            return;
        }
        // Disabled before sending so repeated taps can't send twice. An error or a network failure
        // turns it back on; after a success cdt does that.
        getCode.setEnabled(false);
        showProgressDialog("发送验证码...");
        FormBody body = AuthApi.createRequestBody()
                .add("mobile", mobileText)
                .add("type", "1")
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/auth/sendVCode.do").post(body).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Void>() {
            @Override
            public void onResponse(int resultCode, Void data) throws Exception {
                if (resultCode == 0) {
                    cdt.start();
                    code.requestFocus();
                }
            }

            @Override
            public void onResponseError(int resultCode, String errorMsg) throws Exception {
                super.onResponseError(resultCode, errorMsg);
                getCode.setEnabled(true);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                getCode.setEnabled(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    public void onClickSubmit(View view) {
        String mobileText = mobile.getText().toString();
        String codeText = code.getText().toString();
        String pwd = password.getText().toString();
        if (!checkMobile(mobileText)) {
            return;
        }
        if (TextUtils.isEmpty(codeText)) {
            code.setError(code.getHint());
            code.requestFocus();
            return;
        }
        // The lookahead forbids whitespace anywhere and .{6,20} bounds the length: "abc 123" fails
        // on the space, "abc12" is one character short, "abcdef" passes.
        if (!Pattern.compile("^(?=\\S+$).{6,20}$").matcher(pwd).matches()) {
            password.setError("无效的密码(6-20位)");
            password.requestFocus();
            return;
        }
        try {
            mobileText = Des.encode(mobileText);
            // The code is sent as typed; only the mobile and the password are encoded.
            pwd = Des.encode(pwd);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showProgressDialog("提交中...");
        FormBody body = AuthApi.createRequestBody()
                .add("mobile", mobileText)
                .add("vCode", codeText)
                .add("newPwd", pwd)
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/auth/resetPwd.do").post(body).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Void>() {
            @Override
            public void onResponse(int resultCode, Void data) throws Exception {
                // On any other code the screen stays open with the values entered.
                if (resultCode == 0) {
                    ToastUtils.showToast("修改成功");
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Empty input shows the field's hint as the error; each failure focuses the field and returns
     * false.
     */
    private boolean checkMobile(String mobileText) {
        if (TextUtils.isEmpty(mobileText)) {
            mobile.setError(mobile.getHint());
            mobile.requestFocus();
            return false;
        }
        if (!Utils.isMobileValid(mobileText)) {
            mobile.setError("无效的手机号码");
            mobile.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 60000 ms in 1000 ms steps; the label shows whole seconds by integer division, so 42300 ms
     * left reads 42. As a field it exists from construction, so onDestroy can always cancel it.
     */
    private final CountDownTimer cdt = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setText(String.format("获取验证码(%d)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getCode.setText("重新获取");
            getCode.setEnabled(true);
        }
    };
}
