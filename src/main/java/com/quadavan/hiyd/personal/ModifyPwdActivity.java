/*
 * Password settings screen that shows whether a phone is bound and offers two ways to change the
 * password: by old password or by code.
 */
package com.quadavan.hiyd.personal;

import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

public class ModifyPwdActivity extends ToolbarBaseActivity {

    TextView validState;

    UserPrefs_ userPrefs;

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume so the label updates on return; only mobileType 1 means bound.
        validState.setText(userPrefs.mobileType().getOr(0) == 1 ? "已绑定" : "未绑定");
    }

    public void onClickModifyPwdOld(View view) {
        ModifyPwdOldActivity_.intent(this).start();
    }

    public void onClickSendCode(View view) {
        ModifySendCodeActivity_.intent(this).extra("type", 1).start();
    }
}
