/*
 * Account settings screen: it gives the base scroll activity its layout, shows a placeholder toast
 * for password change, and logs out by opening the login screen. Its view fields are filled, and
 * its clicks wired, by the subclass AccountManagerActivity_.
 */
package com.quadavan.hiyd.settings.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.NestedScrollActivity;
import com.quadavan.hiyd.welcome.LoginActivity_;

public class AccountManagerActivity extends NestedScrollActivity {

    ViewGroup contentView;
    TextView changePasswordTv;
    TextView changePhoneTv;
    Button logoutBtn;

    @Override
    public int getLayoutId() {
        return R.layout.settings_activity_account_manager;
    }

    public void afterViews() {

    }

    void changePassword(){
        Toast.makeText(this, "change password !!!", Toast.LENGTH_SHORT).show();
    }

    void logout(){
        Intent intent = new Intent(this, LoginActivity_.class);
        // CLEAR_TASK only works together with NEW_TASK. Together they empty the current task, so
        // Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
