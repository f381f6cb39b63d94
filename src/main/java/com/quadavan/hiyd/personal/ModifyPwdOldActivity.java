/*
 * Changes the password by proving the old one. valide requires the old field before the base
 * checks run, and submit encodes both passwords with Des.encode and posts them to
 * resetPwdByOld.do.
 */
package com.quadavan.hiyd.personal;

import android.widget.EditText;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.Des;
import com.quadavan.library.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;

public class ModifyPwdOldActivity extends ModifyPwdBaseActivity {

    EditText old;

    @Override
    protected boolean valide() {
        // Old is checked first, so an empty old field is flagged before the new ones.
        if (old.length() == 0) {
            this.old.setError(this.old.getHint());
            this.old.requestFocus();
            return false;
        }
        return super.valide();
    }

    @Override
    protected void submit() {

        String oldPwd = old.getText().toString();
        String newPwd = new1.getText().toString();

        // If either encoding throws, nothing is sent and the user sees no message.
        try {
            newPwd = Des.encode(newPwd);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            oldPwd = Des.encode(oldPwd);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        FormBody body = AuthApi.createRequestBody()
                .add("oldPwd", oldPwd)
                .add("newPwd", newPwd)
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/auth/resetPwdByOld.do")
                .post(body).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();

        okHttp.enqueue(request, new ResponseCallback<Void>() {

            @Override
            public void onResponse(int resultCode, Void data) throws Exception {

                // Only resultCode 0 shows the toast, opens AccountActivity_ and finishes this
                // screen. Other codes leave the form open for another try.
                if (resultCode == 0) {
                    ToastUtils.showToast("修改成功");
                    AccountActivity_.intent(ModifyPwdOldActivity.this.getActivity()).start();
                    ModifyPwdOldActivity.this.finish();
                }
            }
        });
    }
}
