/*
 * Settings screen that shows the user's stored profile and opens a separate screen for each row
 * tap. setUserInfo fills in the nickname, masked mobile number and verification state, and greys
 * out social icons whose id is empty. It runs on every resume and on RefreshUserEvent. The coach
 * dialog writes the choice to both preferences and HiApplication.COACH_GENDER so the two stay in
 * step.
 */
package com.quadavan.hiyd.settings;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.PageActivity;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.personal.AccountActivity_;
import com.quadavan.hiyd.personal.AccountSocialActivity_;
import com.quadavan.hiyd.personal.ModifyUserActivity_;
import com.quadavan.hiyd.personal.event.RefreshUserEvent;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.personal.util.PhoneUtils;
import com.quadavan.hiyd.settings.activity.AboutActivity_;
import com.quadavan.hiyd.settings.fragment.TrainingAlarmFragment_;
import com.quadavan.hiyd.training.activity.StepSettingActivity_;
import com.quadavan.hiyd.welcome.api.AuthApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.settings_activity_setting)
public class SettingActivity extends ToolbarBaseActivity {
    @Pref
    UserPrefs_ userPrefs;
    @ViewById
    TextView personalInfoVal;
    @ViewById
    TextView accountManagerVal;
    @ViewById
    TextView coachGender;
    @ViewById
    TextView cacheSize;
    @ViewById
    TextView validState;
    @ViewById
    ImageView socialQq;
    @ViewById
    ImageView socialWeico;
    @ViewById
    ImageView socialWeixin;

    @AfterViews
    void onAfterViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserInfo();
        // Falls back to HiApplication.USER_GENDER when no coach is stored. A value of 2 shows the
        // female label and any other value the male label.
        int coachInt = userPrefs.coach().getOr(HiApplication.USER_GENDER);
        coachGender.setText(coachInt == 2 ? "女" : "男");
    }

    public void onEventMainThread(RefreshUserEvent event) {
        setUserInfo();
    }

    @Click
    void personalInfoTv() {
        ModifyUserActivity_.intent(this).start();
    }

    @Click
    void accountManagerTv() {
        AccountActivity_.intent(this).start();
    }

    @Click
    void accountBindTv() {
        AccountSocialActivity_.intent(this).start();
    }


    @Click
    void coach() {
        new AlertDialog.Builder(this)
                .setTitle("课程示范教练")
                .setPositiveButton("男", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button stores its value (1 or 2) through a new UserPrefs_ on the
                        // application context. It also updates the label and the shared static at
                        // the same moment.
                        new UserPrefs_(getApplicationContext()).coach().put(1);
                        coachGender.setText("男");
                        HiApplication.COACH_GENDER = 1;
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("女", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new UserPrefs_(getApplicationContext()).coach().put(2);
                        coachGender.setText("女");
                        HiApplication.COACH_GENDER = 2;
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Click
    void trainingAlarm() {
        // Training alarms open in PageActivity hosting TrainingAlarmFragment_ by class name, with
        // an empty title and no arguments.
        PageActivity.launchActivity(this, "", TrainingAlarmFragment_.class.getName(), new Bundle());
    }

    @Click
    void stepSettingTv() {
        StepSettingActivity_.intent(this).start();
    }

    @Click
    void cacheManagerTv() {
        CacheManagerActivity_.intent(this).start();
    }

    @Click
    void checkUpdateTv() {
        AboutActivity_.intent(this).start();
    }

    @Click
    void privacypolicy(){
        WebActivity_.intent(this).url("https://www.fitapp.example/privacypolicy.html").start();
    }

    @Click
    void serviceagreement(){
        WebActivity_.intent(this).url("https://www.fitapp.example/serviceagreement.html").start();
    }

    /**
     * Logout is delegated entirely to AuthApi using the application context; this screen clears
     * nothing itself.
     */
    public void onClickLogout(View view){
        AuthApi.logout(getApplicationContext());
    }

    private void setUserInfo() {
        personalInfoVal.setText(userPrefs.nick().get());
        accountManagerVal.setText(PhoneUtils.hide(userPrefs.mobile().get()));//默认隐藏中间数字；
        // A mobileType of 1 shows verified; a missing value (read as 0) or any other value shows
        // unverified.
        validState.setText(userPrefs.mobileType().getOr(0)==1?"已验证":"未验证");



        // An empty or missing id tints the icon solid light grey with SRC_IN, marking the account
        // as unbound. A bound account clears the filter so the icon shows its normal colours.
        if(TextUtils.isEmpty(userPrefs.weiboId().get())){
            socialWeico.setColorFilter(0xffE0E0E0, PorterDuff.Mode.SRC_IN);
        }else{
            socialWeico.clearColorFilter();
        }

        if(TextUtils.isEmpty(userPrefs.qqId().get())){
            socialQq.setColorFilter(0xffE0E0E0, PorterDuff.Mode.SRC_IN);
        }else{
            socialQq.clearColorFilter();
        }

        if(TextUtils.isEmpty(userPrefs.weixinId().get())){
            socialWeixin.setColorFilter(0xffE0E0E0, PorterDuff.Mode.SRC_IN);
        }else{
            socialWeixin.clearColorFilter();
        }
    }

}
