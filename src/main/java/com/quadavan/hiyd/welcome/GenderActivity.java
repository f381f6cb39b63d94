/*
 * Guest login screen. The user picks a gender, which toggles the activated state of two labels,
 * and the login button posts that gender to the guest auth endpoint through AuthApi.login with a
 * progress message.
 */
package com.quadavan.hiyd.welcome;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.util.ToastUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GenderActivity extends ToolbarBaseActivity {
    RadioGroup genderGroup;
    TextView maleView;
    TextView femaleView;

    void setupGenderGroup() {
        // The listener is attached before the second child is checked, so the default selection
        // also sets the labels.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // gender1 activates the male label; any other checked id activates the female one.
                if (checkedId == R.id.gender1) {
                    maleView.setActivated(true);
                    femaleView.setActivated(false);
                } else {
                    maleView.setActivated(false);
                    femaleView.setActivated(true);
                }
            }
        });
        ((RadioButton) genderGroup.getChildAt(1)).setChecked(true);
    }

    public void onClickLogin(View v) {
        // -1 means nothing is checked. The gender sent is the checked button's tag, not its id.
        if (genderGroup.getCheckedRadioButtonId() == -1) {
            ToastUtils.show("选择示范教练性别");
        } else {
            RequestBody body = AuthApi.createRequestBody()
                    .add("gender", String.valueOf(genderGroup.findViewById(genderGroup.getCheckedRadioButtonId()).getTag()))
                    .build();

            Request request = new Request.Builder()
                    .url(HiApplication.serverUrl + "/auth/guest.do")
                    .post(body)
                    .build();
            AuthApi.login(this, request, "登录中...", true);
        }
    }
}
