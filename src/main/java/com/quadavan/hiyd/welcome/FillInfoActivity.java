package com.quadavan.hiyd.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.welcome.api.ApiClient;
import com.quadavan.library.net.NetClient;
import com.quadavan.library.net.callback.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import okhttp3.Request;
import okhttp3.y;

public class FillInfoActivity extends FillInfoBaseActivity {

    RadioGroup genderGroup;

    /**
     * Sets 2 as the gender that applyGender uses once the column width is known. After that, each
     * change of the checked button rebuilds the fat picker.
     */
    void setupGenderListener() {
        defaultGender = 2;
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than gender2 counts as gender 1.
                applyGender(checkedId == R.id.gender2 ? 2 : 1);
            }
        });
    }

    public void onClickNext(View v) {
        // RadioGroup returns -1 when no button is checked.
        if (genderGroup.getCheckedRadioButtonId() == -1) {
            ToastUtils.show("请选择性别");
        } else {
            // The user is warned that the gender cannot be changed later. Only the positive button
            // goes on to submit.
            String msg = String.format("是否确认选择性别：%s", genderGroup.getCheckedRadioButtonId() == R.id.gender2 ? "女" : "男");
            new AlertDialog.Builder(this)
                    .setTitle("性别选择后将无法修改")
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitInfo();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    int fillInfoMode;
    boolean verifyCodePassed;

    /**
     * Mode 1 updates an existing user's base info and then opens MainActivity with the task
     * cleared. Any other mode passes the collected values on to registration instead. Gender is
     * sent as the checked button's tag, not its view id.
     */
    private void submitInfo() {
        if(fillInfoMode == 1){
            y body = ApiClient.formBuilder()
                    .a("age", ageRuler.getSelectedValue())
                    .a("gender", String.valueOf(genderGroup.findViewById(genderGroup.getCheckedRadioButtonId()).getTag()))
                    .a("weight", weightRuler.getSelectedValue())
                    .a("height", heightRuler.getSelectedValue())
                    .a("fatRate", String.valueOf(fat))
                    .a();

                Request request = new Request.Builder()
                        .a(HiApplication.serverUrl + "/user/updateBaseInfo.do")
                        .a(body)
                        .b();

                new NetClient.Builder(this)
                        .setType(0)
                        .build().enqueue(request, new ResponseCallback<Void>() {
                    @Override
                    public void onResponse(int requestId, Void entity) throws Exception {
                        ApiClient.onUserInfoUpdated();
                        MainActivity_.intentBuilder(FillInfoActivity.this.getActivity())
                        .c(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .a();
                    }
                });

        }else {
            RegisterActivity_.IntentBuilder_ builder = RegisterActivity_.intentBuilder(this);
            builder.a("genderValue", String.valueOf(genderGroup.findViewById(genderGroup.getCheckedRadioButtonId()).getTag()))
                    .a("ageValue", ageRuler.getSelectedValue())
                    .a("weightValue", weightRuler.getSelectedValue())
                    .a("heightValue", heightRuler.getSelectedValue())
                    .a("fatValue", String.valueOf(fat));
            // Passes on the vCode flag exactly as this activity received it in its extras.
            builder.a("vCode",verifyCodePassed).a();
        }
    }
}
