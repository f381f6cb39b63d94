/*
 * Collects the user's gender along with the age, weight, height and body-fat values from the
 * shared base screen. It confirms the gender in a dialog, then either posts the values to the
 * server or forwards them to registration. A radio change calls applyGender, which rebuilds the
 * body-fat avatar strip for that gender. fillInfoMode and verifyCodePassed come from intent
 * extras, and FillInfoActivity_ binds the views before setupGenderListener runs.
 */
package com.quadavan.hiyd.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.NetClient;
import com.quadavan.library.net.callback.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

public class FillInfoActivity extends FillInfoBaseActivity {

    RadioGroup genderGroup;

    void setupGenderListener() {
        // Female (2) is the starting gender. The base class applies defaultGender only once the
        // arrow's parent has a width, which happens after this assignment.
        defaultGender = 2;
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than gender2 is treated as gender 1.
                applyGender(checkedId == R.id.gender2 ? 2 : 1);
            }
        });
    }

    public void onClickNext(View v) {
        // -1 means no radio button is checked, so nothing goes further until a gender is chosen.
        if (genderGroup.getCheckedRadioButtonId() == -1) {
            ToastUtils.show("请选择性别");
        } else {
            String msg = String.format("是否确认选择性别：%s", genderGroup.getCheckedRadioButtonId() == R.id.gender2 ? "女" : "男");
            // The positive button is the only path to submitInfo. The negative button does
            // nothing, so the dialog just closes.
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

    /**
     * Filled from the fillInfo and vCode extras. A value of 1 selects the server update; any other
     * value, including the 0 default when the extra is absent, leads to registration.
     */
    int fillInfoMode;
    boolean verifyCodePassed;

    private void submitInfo() {
        if(fillInfoMode == 1){
            // The gender sent is the tag of the checked radio button, not its id. The rulers
            // supply their selected strings, and fat is the latest value read from the avatar
            // strip.
            RequestBody body = AuthApi.createRequestBody()
                    .add("age", ageRuler.getSelectedValue())
                    .add("gender", String.valueOf(genderGroup.findViewById(genderGroup.getCheckedRadioButtonId()).getTag()))
                    .add("weight", weightRuler.getSelectedValue())
                    .add("height", heightRuler.getSelectedValue())
                    .add("fatRate", String.valueOf(fat))
                    .build();

                Request request = new Request.Builder()
                        .url(HiApplication.serverUrl + "/user/updateBaseInfo.do")
                        .post(body)
                        .build();

                new NetClient.Builder(this)
                        .setType(0)
                        .build().enqueue(request, new ResponseCallback<Void>() {
                    @Override
                    public void onResponse(int requestId, Void entity) throws Exception {
                        // On success, AuthApi.refreshUser runs first. The main screen then starts
                        // in a new task that clears this one, so Back cannot return here.
                        AuthApi.refreshUser();
                        MainActivity_.intent(FillInfoActivity.this.getActivity())
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .start();
                    }
                });

        }else {
            // Registration receives the same five values as extras, plus whether the verify code
            // passed.
            RegisterActivity_.IntentBuilder_ builder = RegisterActivity_.intent(this);
            builder.extra("genderValue", String.valueOf(genderGroup.findViewById(genderGroup.getCheckedRadioButtonId()).getTag()))
                    .extra("ageValue", ageRuler.getSelectedValue())
                    .extra("weightValue", weightRuler.getSelectedValue())
                    .extra("heightValue", heightRuler.getSelectedValue())
                    .extra("fatValue", String.valueOf(fat));
            builder.extra("vCode",verifyCodePassed).start();
        }
    }
}
