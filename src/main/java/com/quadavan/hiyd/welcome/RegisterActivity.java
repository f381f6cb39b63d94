/*
 * Runs the registration screen. It checks that the mobile number is valid, that the password has 6
 * to 20 non-whitespace characters, and that the repeat field matches. It then saves the plain
 * number as the remembered phone login and sends the Des.encode forms of number and password to
 * the simple registration endpoint through AuthApi.login. It also links to the login screen and to
 * the service agreement page.
 */
package com.quadavan.hiyd.welcome;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.util.Des;
import com.quadavan.library.util.Utils;

import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Request;

public class RegisterActivity extends BaseSnsActivity{

    InputMethodManager inputMethodManager;

    EditText mobile;

    EditText password;

    EditText repassword;


    Button register;

    void onAfterViews(){
        // Shows the allowed password length before the user starts typing.
        password.setHint("设置密码，6-20个字符");
    }

    void changeLoginButtonState(TextView view, Editable editable) {
        // Both mobile and password must be non-empty; repassword does not affect the button.
        register.setEnabled(!(mobile.length() == 0 || password.length() == 0 ));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClickRegister(View view) {

        String mobile = this.mobile.getText().toString();
        String password = this.password.getText().toString();
        String repassword = this.repassword.getText().toString();

        if(TextUtils.isEmpty(mobile)) {
            this.mobile.setError(this.mobile.getHint());
            this.mobile.requestFocus();
            return;
        }
        if(!Utils.isMobileValid(mobile)) {
            this.mobile.setError("无效的手机号码");
            this.mobile.requestFocus();
            return;
        }
        if(TextUtils.isEmpty(password)) {
            this.password.setError(this.password.getHint());
            this.password.requestFocus();
            return;
        }
        // Requires 6 to 20 characters, none of them whitespace.
        Pattern pattern = Pattern .compile("^(?=\\S+$).{6,20}$");
        if(!pattern.matcher(password).matches()) {
            this.password.setError("无效的密码(6-20位)");
            this.password.requestFocus();
            return;
        }

        // This runs after the format check, so a mismatch is reported only once the first password
        // passes.
        if(!password.equals(repassword)) {
            this.repassword.setError("两次输入的密码不一样");
            this.repassword.requestFocus();
            return;
        }

        // Type "0" with the plain number is what the login screen reads to show its masked hint.
        // It is written before encoding and before the request.
        loginPrefs_.type().put("0");
        loginPrefs_.value().put(mobile);

        try {
            mobile = Des.encode(mobile);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            password = Des.encode(password);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(this.mobile.getWindowToken(), 0);

        FormBody.Builder builder = AuthApi.createRequestBody()
                .add("mobile", mobile)
                .add("pwd", password);


        // No callback is passed here, so nothing further is stored on the response.
        AuthApi.login(this, new Request.Builder()
                .url(HiApplication.DOMAIN + "/auth/registSimple.do")
                .post(builder.build())
                .build(), "用户注册中...");
    }

    public void onClickLogin(View view) {
        LoginActivity_.intent(this).start();
        // This screen closes after opening login, and the login screen's register button does the
        // same, so the two replace each other rather than stacking.
        finish();
    }

    void agreement() {
        WebActivity_.intent(this).url("https://www.service.example/serviceagreement.html").start();
    }
}
