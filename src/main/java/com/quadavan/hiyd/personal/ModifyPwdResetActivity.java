/*
 * Completes a password reset. It encodes the new password from new1 and the stored mobile number,
 * then posts both with the verification code to resetPwd.do. On success it shows a toast and opens
 * either MainActivity or AccountActivity, depending on redirectFlag. mobileNo, vCode and
 * redirectFlag are filled from intent extras by ModifyPwdResetActivity_ before onCreate runs.
 */
package com.quadavan.hiyd.personal;

import android.content.Intent;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.Des;
import com.quadavan.library.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;

public class ModifyPwdResetActivity extends ModifyPwdBaseActivity{
    String mobileNo;
    String vCode;
    /**
     * A value of 1 sends both success and back to MainActivity as a fresh task. Any other value,
     * including the default 0 when the extra is absent, opens AccountActivity on success and keeps
     * normal back handling.
     */
    int redirectFlag;
    @Override
    protected void submit(){
        // Only new1 is read here; new2 plays no part in the request built by this method.
        String newPwd = new1.getText().toString();
        try{
            newPwd = Des.encode(newPwd);
        }catch(Exception e){
            e.printStackTrace();
            // An encoding failure ends submit with no request and no message to the user.
            return;
        }

        String mobileNo = this.mobileNo;
        try{
            mobileNo = Des.encode(mobileNo);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        FormBody requestBody = AuthApi.createRequestBody()
                .add("mobile", mobileNo)
                .add("vCode", vCode)
                .add("newPwd", newPwd)
                .build();

        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/auth/resetPwd.do")
                .post(requestBody)
                .build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Void>(){
            @Override
            public void onResponse(int code, Void result) throws Exception{
                // Any non-zero code leaves the user on this screen with nothing shown by this
                // callback.
                if(code == 0){
                    ToastUtils.showToast("修改成功");
                    if (getActivity()!=null){
                        if (redirectFlag == 1){
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so
                            // MainActivity becomes the only screen.
                            MainActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                        } else {
                            AccountActivity_.intent(getActivity()).start();
                        }
                    }
                    // Runs even when getActivity() is null, in which case the screen closes
                    // without opening another.
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        // With flag 1, back goes to a fresh MainActivity task instead of the previous screen.
        if (redirectFlag == 1){
            MainActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            finish();
            return;
        }
        super.onBackPressed();
    }
}
