/*
 * Holds the login screen logic shared by both login activities. After the views are bound, it
 * shows the mobile number saved in preferences as a masked hint and keeps the login button enabled
 * only while the password has text. On tap it validates the number and password, passes both
 * through Des.encode and posts them to the auth login endpoint. onLogin stores the plain number
 * back in preferences, and that stored number is where the next visit's hint comes from.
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
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.LoginPrefs_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.model.UserResponse;
import com.quadavan.library.util.Des;
import com.quadavan.library.util.Utils;

import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Request;

public abstract class LoginBaseActivity extends BaseSnsActivity {

    /**
     * Filled from intent extras by the subclasses' injection code.
     */
    boolean finishOnSucc;

    InputMethodManager inputMethodManager;

    EditText mobile;

    EditText password;

    Button login;

    boolean vCode;

    /**
     * Stands in for the mobile field when that field is left empty; null or empty means no number
     * is remembered.
     */
    String lastMobile;

    void onAfterViews() {
        // Type "0" marks a number saved by a phone login or registration. A missing type reads as
        // "-1" and skips this block.
        if ("0".equals(loginPrefs_.type().getOr("-1"))) {
            lastMobile = loginPrefs_.value().getOr("");
            if (!TextUtils.isEmpty(lastMobile)) {
                // Show the remembered number with its middle digits masked
                if(lastMobile.length()>=11) {
                    // For example, "13812345678" becomes "1381***5678": indexes 4 to 6 are hidden.
                    // Numbers shorter than 11 characters are shown whole.
                    mobile.setHint(lastMobile.substring(0,4)+"***"+lastMobile.substring(7,11));
                }else {
                    mobile.setHint(lastMobile);
                }
                mobile.setHintTextColor(getResources().getColor(R.color.textColorS1));
            }
            // One tap drops the remembered number, so an empty field then fails validation instead
            // of reusing it. The listener then removes itself.
            mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastMobile = null;
                    mobile.setHint("请输入手机号");
                    mobile.setHintTextColor(getResources().getColor(R.color.textColorS2));
                    mobile.setOnClickListener(null);
                }
            });
        }
    }


    void changeLoginButtonState(TextView view, Editable editable) {
        // Only the password length decides here, because lastMobile can fill in for an empty
        // mobile field.
        login.setEnabled(!(password.length() == 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns every social login button back on when the screen returns; sns is null when the
        // layout lacks it.
        if(sns!=null) {
            for (int i = 0; i < sns.getChildCount(); i++) {
                sns.getChildAt(i).setEnabled(true);
            }
        }
    }

    public void onClickRegister(View view) {
        RegisterActivity_.intent(this).start();
        finish();
    }

    public void onClickForgetPwd(View view) {
        ForgetActivity_.intent(this).start();
    }

    public void onClickLogin(View view) {
        String mobile = this.mobile.getText().toString();
        String password = this.password.getText().toString();
        // An empty field means the remembered number shown as hint is used
        if(TextUtils.isEmpty(mobile)) {
            mobile = this.lastMobile;
        }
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

        // Requires 6 to 20 characters with no whitespace, because the lookahead forces the whole
        // string to be non-space characters: "abc123" passes, "abc 123" fails.
        Pattern pattern = Pattern .compile("^(?=\\S+$).{6,20}$");
        if(!pattern.matcher(password).matches()) {
            this.password.setError("无效的密码(6-20位)");
            this.password.requestFocus();
            return;
        }

        // Keeps the plain number for preferences, since mobile is replaced by its encoded form on
        // the next line.
        final String mobileNo = mobile;
        try {
            // If encoding fails, the stack trace is printed and login stops without a message to
            // the user.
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

        AuthApi.login(this, new Request.Builder()
                .url(HiApplication.DOMAIN + "/auth/login.do")
                .post(builder.build())
                .build(), "登录中...", new AuthApi.Callback() {
            @Override
            public void onLogin(UserResponse user) {
                // Built from the application object, not this activity, and stores the plain
                // number so the next screen shows it as the hint.
                LoginPrefs_ loginPrefs = new LoginPrefs_(HiApplication.app);
                loginPrefs.type().put("0");
                loginPrefs.value().put(mobileNo);
            }
        });
    }


}
