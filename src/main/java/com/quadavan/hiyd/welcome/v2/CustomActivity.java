/*
 * The current step is read from the fragments themselves: a hidden tag fragment means the first
 * step. next moves forward or submits, back returns from the tags to the info step, and showStep
 * swaps visibility along with the title and button text. submit sends the body data to
 * /user/updateBaseInfo.do and, only if that answers 0, the tags to /user/updateTags.do. It then
 * refreshes the user and opens MainActivity_ as a fresh task.
 */
package com.quadavan.hiyd.welcome.v2;

import android.content.Intent;
import android.widget.Button;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.v2.model.TagGroup;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.v2.fragment.FillInfoFragment;
import com.quadavan.hiyd.welcome.v2.fragment.FillInfoFragment_;
import com.quadavan.hiyd.welcome.v2.fragment.SelectTagFragment;
import com.quadavan.hiyd.welcome.v2.fragment.SelectTagFragment_;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Onboarding after a sign-up: first the body data (FillInfoFragment), then the interest tags
 * (SelectTagFragment); both are sent and the home page opens. Both fragments stay in the same
 * manager, so a gender change on the first reaches the tags of the second.
 */
public class CustomActivity extends ToolbarBaseActivity {

    /**
     * Package-private so CustomActivity_ can bind it and send its clicks to next.
     */
    Button next;

    FillInfoFragment fillInfoFragment;

    SelectTagFragment selectTagFragment;

    /**
     * Both fragments are added in one transaction with the tag fragment hidden, so isHidden tells
     * the step from the start.
     */
    void onAfterViews() {
        setTitleName("完善资料");
        fillInfoFragment = FillInfoFragment_.builder().register(true).build();
        selectTagFragment = SelectTagFragment_.builder().build();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fillInfoFragment)
                .add(R.id.container, selectTagFragment)
                .hide(selectTagFragment)
                .commit();
    }

    void next() {
        // On the info step a gender is needed before moving on; the other info is not checked
        // here.
        if (selectTagFragment.isHidden()) {
            if (!fillInfoFragment.isSelectedGender()) {
                ToastUtils.showToast("请选择性别");
                return;
            }
            showStep(true);
            return;
        }
        submit();
    }

    /**
     * true moves to the tag step; false goes back to the info step.
     */
    private void showStep(boolean tags) {
        getSupportFragmentManager().beginTransaction()
                .hide(tags ? fillInfoFragment : selectTagFragment)
                .show(tags ? selectTagFragment : fillInfoFragment)
                .commit();
        setTitleName(tags ? "选择兴趣" : "完善资料");
        next.setText(tags ? "完成" : "下一步");
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press that comes before onAfterViews has built the
        // fragments.
        if (selectTagFragment != null && !selectTagFragment.isHidden()) {
            showStep(false);
            return;
        }
        super.onBackPressed();
    }

    private void submit() {
        // Final because the nested callback builds the second request from it. It starts from a
        // plain FormBody.Builder, while infoParams starts from AuthApi.createRequestBody.
        final FormBody.Builder tagParams = new FormBody.Builder();
        // A non-null result names a group that still has no choice, and nothing is sent in that
        // case.
        TagGroup missing = selectTagFragment.fillParams(tagParams);
        if (missing != null) {
            ToastUtils.showToast(String.format("请选择%s", missing.name));
            return;
        }
        FormBody.Builder infoParams = AuthApi.createRequestBody();
        fillInfoFragment.fillParams(infoParams);
        showProgressDialog("请稍候...");
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/user/updateBaseInfo.do").post(infoParams.build()).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Void>() {
            @Override
            public void onResponse(int code, Void data) throws Exception {
                // The dialog stays up across both calls. The first call's paths close it only when
                // they end the flow; otherwise the second call's onFinish closes it.
                if (code != 0) {
                    dismissProgressDialog();
                    return;
                }
                Request tagRequest = new Request.Builder().url(HiApplication.DOMAIN + "/user/updateTags.do").post(tagParams.build()).build();
                new OKHttp.Builder(getActivity()).cacheType(0).build().enqueue(tagRequest, new ResponseCallback<Void>() {
                    @Override
                    public void onResponse(int code, Void data) throws Exception {
                        if (code == 0) {
                            AuthApi.refreshUser();
                            // CLEAR_TASK together with NEW_TASK leaves MainActivity_ alone in a
                            // new task, so back can't return to onboarding.
                            MainActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).start();
                            finish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                dismissProgressDialog();
            }

            @Override
            public void onResponseError(int code, String msg) throws Exception {
                super.onResponseError(code, msg);
                dismissProgressDialog();
            }
        });
    }
}
