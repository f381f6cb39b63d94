/*
 * Account settings screen showing the phone number and its verification state, with actions to
 * change the password, verify or change the number, and cancel the account. State comes from
 * UserPrefs, where a mobileType of 1 means verified. checkAccount reapplies that state to the
 * views on every resume and on each RefreshUserEvent, so changes made on the screens it opens show
 * on return.
 */
package com.quadavan.hiyd.personal;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadavan.hiyd.Agreement;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.event.RefreshUserEvent;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.util.ToastUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.personal_activity_account)
public class AccountActivity extends ToolbarBaseActivity {

    @Pref
    UserPrefs_ userPrefs;

    @ViewById
    View modifyPwd;

    @ViewById
    View validateMobile;

    @ViewById
    View modifyMobile;

    @ViewById
    TextView validState;

    @ViewById
    TextView mobileNo;

    @Override
    protected void onResume() {
        super.onResume();
        checkAccount();
    }

    public void onEventMainThread(RefreshUserEvent event) {
        checkAccount();
    }

    public void onClickModifyPwd(View v) {
        ModifyPwdActivity_.intent(this).start();
    }

    /**
     * Three outcomes: an already verified number shows a toast, and no stored number opens the
     * account form with type 1. Otherwise it opens the code sender with type 2.
     */
    public void onClickSendCode(View v) {
        int isValidate = userPrefs.mobileType().getOr(0);
        if (isValidate == 1) {
            ToastUtils.showToast("手机号已验证");
            return;
        }

        boolean hasMobile = !TextUtils.isEmpty(userPrefs.mobile().get());
        if (!hasMobile) {
            ModifyAccountActivity_.intent(this).extra("type", 1).start();
        } else {
            ModifySendCodeActivity_.intent(this).extra("type", 2).start();
        }
    }

    /**
     * A verified number goes to the code sender first (type 3); an unverified one goes straight to
     * the account form with type 2.
     */
    public void onClickModifyMobile(View v) {
        int isValidate = userPrefs.mobileType().getOr(0);
        if (isValidate == 1) {
            ModifySendCodeActivity_.intent(this).extra("type", 3).start();
        } else {
            ModifyAccountActivity_.intent(this).extra("type", 2).start();
        }
    }

    private void checkAccount() {
        // This depends on layout order: the last child of the row holding mobileNo is hidden once
        // the number is verified.
        ViewGroup vg = (ViewGroup) mobileNo.getParent();
        final View view = vg.getChildAt(vg.getChildCount() - 1);

        boolean hasMobile = !TextUtils.isEmpty(userPrefs.mobile().get());
        // The password and change-number rows are shown only when a number is stored.
        if (!hasMobile) {
            modifyPwd.setVisibility(View.GONE);
            modifyMobile.setVisibility(View.GONE);
        } else {
            modifyMobile.setVisibility(View.VISIBLE);
            modifyPwd.setVisibility(View.VISIBLE);
        }

        mobileNo.setText(userPrefs.mobile().get());
        // A missing preference reads as 0, which shows as unverified.
        int isValidate = userPrefs.mobileType().getOr(0);
        validState.setText(isValidate == 1 ? "已验证" : "去验证");

        view.setVisibility(isValidate == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the positive button ends the session; the negative one just closes the dialog.
     */
    public void onClickCancelAccount(View v) {
        new AlertDialog.Builder(this)
                .setTitle("是否注销帐号")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both logout calls run before System.exit, which ends the process
                        // straight after.
                        Agreement.logout(getApplicationContext(), String.valueOf(userPrefs.id().get()));
                        AuthApi.logout(getApplicationContext());
                        System.exit(0);
                    }
                })
                .setNegativeButton("不，再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
