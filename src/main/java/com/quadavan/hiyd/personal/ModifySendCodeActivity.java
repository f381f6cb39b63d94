/*
 * Sends a verification code to the stored mobile number and then uses the entered code in one of
 * three ways, chosen by type. TYPE_PWD hands the code to the password-reset screen, TYPE_MOBILE
 * posts it to validateMobile.do, and TYPE_MOBILE_MODIFY checks it and opens ModifyAccountActivity.
 * type and userPrefs are filled by ModifySendCodeActivity_, which also calls onAfterViews once the
 * views are bound. After a successful send, a 60-second countdown holds the code button disabled,
 * while hasSendCode stops repeat sends while a request is pending.
 */
package com.quadavan.hiyd.personal;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.personal.util.PhoneUtils;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.Des;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.Utils;

import okhttp3.FormBody;
import okhttp3.Request;

public class ModifySendCodeActivity extends ToolbarBaseActivity{

    /**
     * Values of the type extra; any other value gives an empty title and makes submit do nothing.
     */
    static final public int TYPE_PWD = 1;
    static final public int TYPE_MOBILE = 2;
    static final public int TYPE_MOBILE_MODIFY = 3;

    UserPrefs_ userPrefs;

    TextView mobileNo;
    Button getCode;
    TextView sendByPhone;
    EditText code;
    int type;

    /**
     * Set when a send starts and cleared when that request finishes, when the countdown ends and
     * on every onResume; ModifySendCodeActivity_ also saves it across recreation.
     */
    boolean hasSendCode;

    /**
     * Counts down 60000 ms in 1000 ms ticks; the label shows whole seconds by integer division,
     * for example 45300 ms left shows 45.
     */
    private CountDownTimer cdt = new CountDownTimer(60000, 1000){
        @Override
        public void onTick(long millisUntilFinished){
            getCode.setText(String.format("获取验证码(%d)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish(){
            getCode.setText("重新获取");
            // The button becomes usable again only here or when a send does not succeed.
            getCode.setEnabled(true);
            hasSendCode = false;
        }
    };

    void onAfterViews(){
        setTitleName(type == TYPE_PWD?"修改密码": type == TYPE_MOBILE? "手机号验证":type == TYPE_MOBILE_MODIFY? "旧手机号验证":"");
        String mobile =  userPrefs.mobile().getOr("");
        // A missing number reads as "" and fails the check, so the screen closes before any code
        // can be sent.
        if (!Utils.isMobileValid(mobile)){
            ToastUtils.showToast("无效手机号码，请先绑定或验证手机号码");
            finish();
            return;
        }
        // Only the masked form of the number is displayed.
        mobileNo.setText(PhoneUtils.hide(mobile));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item){
        if(item.getItemId() == R.id.action_next){
            submit();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        hasSendCode = false;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling stops further ticks from updating views after the activity is gone.
        if(null != cdt){
            cdt.cancel();
        }
        cdt = null;
    }


    public void onClickSend(View v){
        send(1);
    }

    public void onClickSendByPhone(View v){
        send(2);
    }

    /**
     * The argument becomes the request's type field (1 from the code button, 2 from the phone
     * option) and shadows the activity's own type field.
     */
    private void send(int type){
        // Because hasSendCode is cleared when each request finishes, this check blocks only while
        // a request is in flight; during the countdown it is the disabled button that prevents
        // resending.
        if(hasSendCode){
            return;
        }
        String mobile = userPrefs.mobile().getOr("");
        if(TextUtils.isEmpty(mobile)){
            return;
        }

        try{
            mobile = Des.encode(mobile);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Disabled before the request goes out, so repeated taps are ignored while it is pending.
        getCode.setEnabled(false);
        hasSendCode = true;
        code.clearFocus();


        FormBody requestBody = AuthApi.createRequestBody()
                .add("mobile", mobile)
                .add("type", String.valueOf(type))
                .build();

        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/auth/sendVCode.do")
                .post(requestBody)
                .build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Void>(){
            // Records whether the send succeeded, so onFinish knows whether the countdown has
            // taken over the button.
            boolean started;

            @Override
            public void onResponse(int code, Void result) throws Exception{
                if(code == 0){
                    started = true;
                    cdt.start();
                    ModifySendCodeActivity.this.code.requestFocus();
                }
            }

            @Override
            public void onFinish(){
                super.onFinish();
                hasSendCode = false;
                // When the send failed, no countdown started, so the button is re-enabled here for
                // another try.
                if(!started){
                    getCode.setEnabled(true);
                }
            }
        });
    }

    private void submit(){
        // Final so the TYPE_MOBILE_MODIFY callback can pass the same code on to the next screen.
        final String vCode = code.getText().toString();
        if(TextUtils.isEmpty(vCode)){
            // An empty code shows the field's hint as the error and sends nothing.
            code.setError(code.getHint());
            code.requestFocus();
            return;
        }

        if (type == TYPE_PWD) {
            // Passes the stored number in plain form; the reset screen encodes it. The code is not
            // checked here, and redirectFlag is not passed, so after a reset the user lands on
            // AccountActivity. This screen closes immediately.
            ModifyPwdResetActivity_.intent(this)
                    .extra(ModifyPwdResetActivity_.MOBILE_NO_EXTRA, userPrefs.mobile().getOr(""))
                    .extra(ModifyPwdResetActivity_.V_CODE_EXTRA, vCode).start();
            finish();
        } else if (type == TYPE_MOBILE){
            FormBody requestBody = AuthApi.createRequestBody()
                    .add("vCode", vCode)
                    .build();
            Request request = new Request.Builder().url(HiApplication.DOMAIN + "/auth/validateMobile.do")
                    .post(requestBody)
                    .build();
            new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Void>(){
                @Override
                public void onResponse(int code, Void result) throws Exception{
                    if(code == 0){
                        ToastUtils.showToast("绑定成功");
                        // Records mobileType 1 locally before asking AuthApi to refresh the user.
                        userPrefs.edit().mobileType().put(1).apply();
                        AuthApi.refreshUser();
                        finish();
                    }
                }
            });
        } else if (type == TYPE_MOBILE_MODIFY) {
            String mobile = userPrefs.mobile().getOr("");
            try{
                mobile = Des.encode(mobile);
            }catch(Exception e){
                e.printStackTrace();
            }
            FormBody requestBody = AuthApi.createRequestBody()
                    .add("mobile", mobile)
                    .add("vCode", vCode)
                    .build();
            Request request = new Request.Builder().url(HiApplication.DOMAIN + "/auth/checkVCodeOnly.do")
                    .post(requestBody)
                    .build();
            new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Void>(){
                @Override
                public void onResponse(int code, Void result) throws Exception {
                    // Unlike the other branches, this screen stays open behind
                    // ModifyAccountActivity.
                    if (code == 0) {
                        ModifyAccountActivity_.intent(getActivity())
                                .type(TYPE_MOBILE_MODIFY)
                                .vCode(vCode)
                                .start();
                    }
                }
            });
        }
    }

    @Override
    protected int getToolbarInflateMenu(){
        return R.menu.menu_next;
    }
}
