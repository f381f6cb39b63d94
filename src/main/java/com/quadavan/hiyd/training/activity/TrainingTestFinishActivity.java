/*
 * Screen shown after a phase test. The user picks a completion status and a feeling, submits them,
 * sees the server's verdict and then chooses how to continue. bindData fills the two radio groups
 * from statusConfig and feelConfig. nextBtn sends the choices through reportCourse to the
 * finishTest endpoint; that response stores reportId, tags finishBtn with 1 or 2 and slides in the
 * result overlay. finishBtn and goNextBtn then send reportId and an option to the goNextPhase
 * endpoint through submitResult. On success, submitResult opens PlanCustomActivity_, posts a
 * TrainingReportEvent and closes this screen. The ids, configs and views are assigned from outside
 * this class.
 */
package com.quadavan.hiyd.training.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.FinishTest;
import com.quadavan.hiyd.training.event.TrainingReportEvent;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TrainingTestFinishActivity extends BaseActivity {

    long planId;
    long testId;
    int phase;
    /**
     * Labels keyed 1 to 3. bindData looks up key i + 1, so a missing key gives a button with no
     * label.
     */
    HashMap<Integer, String> feelConfig;
    HashMap<Integer, String> statusConfig;

    RadioGroup status;
    RadioGroup feel;
    TextView nextBtn;

    TextView finishBtn;

    /**
     * Filled from the finishTest response and sent by submitResult. It stays 0 until that response
     * arrives.
     */
    long reportId;
    ImageView test_result_img;
    TextView test_result;
    View overlay;
    View form;
    View goNextBtn;

    void bindData() {

        // Clearing first lets bindData run more than once without duplicating buttons.
        status.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (!(null == statusConfig || statusConfig.isEmpty())) {
            // Creates exactly three buttons with ids and tags 1, 2 and 3. Both groups reuse ids 1
            // to 3, which is why reportCourse looks up the checked button inside its own group.
            for (int i = 0; i < 3; i++) {

                RadioButton button = (RadioButton) inflater.inflate(R.layout.training_layout_training_test_radio_status, status, false);
                button.setText(statusConfig.get(i + 1));
                button.setId(i + 1);
                button.setTag(i + 1);
                status.addView(button);
            }
        }
        feel.removeAllViews();
        // One icon per feel option, indexed by the same i as its button.
        int[] drawableids = new int[] {R.drawable.training_radio_test_finish_tired_0, R.drawable.training_radio_test_finish_tired_1, R.drawable.training_radio_test_finish_tired_2};
        if (!(null == feelConfig || feelConfig.isEmpty())) {
            for (int i = 0; i < 3; i++) {

                RadioButton button = (RadioButton) inflater.inflate(R.layout.training_layout_training_test_radio_feel, feel, false);
                button.setText(feelConfig.get(i + 1));
                button.setId(i + 1);
                button.setTag(i + 1);
                try {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, drawableids[i], 0 ,0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                feel.addView(button);
            }
        }
    }

    void trainingClose(){
        onBackPressed();
    }


    void nextBtn(){
        reportCourse();
    }

    void finishBtn(View view) {
        // finishBtn has no tag until a finishTest response sets one, so a click before then does
        // nothing.
        if(view.getTag() == null) {
            return;
        }
        // The tag is 1 when the test passed or 2 when the phase should be repeated, and it becomes
        // the option sent to goNextPhase.
        submitResult((Integer) view.getTag());
    }

    void goNextBtn() {
        // Always sends option 1. This button is made visible only when the test was not passed.
        submitResult(1);
    }

    private void reportCourse() {

        // -1 means nothing is checked in the group. The request is built only once both groups
        // have a choice.
        if (status.getCheckedRadioButtonId() == -1) {

            ToastUtils.showToast("请选择完成情况");
            return;
        }

        if (feel.getCheckedRadioButtonId() == -1) {
            ToastUtils.showToast("请选择完成的感受");
            return;
        }



        // Disabled so the form cannot be sent twice while a request is pending. The failure and
        // error callbacks re-enable it; success leaves it disabled.
        nextBtn.setEnabled(false);

        //feedback
        FormBody formBody = new FormBody.Builder()
                .add("status", "" + status.findViewById(status.getCheckedRadioButtonId()).getTag())
                .add("feel", "" + feel.findViewById(feel.getCheckedRadioButtonId()).getTag())
                .add("planId", String.valueOf(planId))
                .add("phase", String.valueOf(phase))
                .add("testId", String.valueOf(testId))
                .build();

        // The form carries the status and feel tags plus planId, phase and testId. For example,
        // choosing the second status and the first feel sends status=2 and feel=1.
        Request request = new Request.Builder()
                .url(HiApplication.DOMAIN +"/report/finishTest.do")
                .post(formBody)
                .build();

        OKHttp okHttp = new OKHttp.Builder(this)
                .cacheType(0)
                .build();

        okHttp.enqueue(request, new ResponseCallback<FinishTest>(){

            @Override
            public void onStart() {
                nextBtn.setText("提交测试...");
            }

            @Override
            public void onFailure(Call call, IOException e) {
                nextBtn.setText("重新提交");
                nextBtn.setEnabled(true);
            }

            @Override
            public void onResponseError(int code, String message) throws Exception {
                super.onResponseError(code, message);
                nextBtn.setText("重新提交");
                nextBtn.setEnabled(true);
            }

            @Override
            public void onResponse(int responseCode, FinishTest response) throws Exception {
                // Stored before the try block, so reportId is kept even if the result handling
                // below throws.
                reportId = response.obj.reportId;
                nextBtn.setText("提交完成");
                form.setVisibility(View.GONE);
                try {


                    // A result of 1 means passed: finishBtn is tagged 1 and goNextBtn is hidden.
                    // Any other value tags finishBtn 2 and shows goNextBtn.
                    if (response.obj.result == 1) {
                        test_result.setText(String.format("测试通过\n进入%s", response.obj.nextPhase));
                        test_result_img.setImageResource(R.mipmap.training_test_finish_next);
                        finishBtn.setTag(1);
                        goNextBtn.setVisibility(View.GONE);
                    } else {
                        test_result.setText("根据你的测试结果\n建议你重复本阶段训练，巩固基础后再进入下阶段");
                        test_result_img.setImageResource(R.mipmap.training_test_finish_continue);
                        finishBtn.setTag(2);
                        goNextBtn.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // The exception is swallowed so the overlay below still animates in.
                    e.printStackTrace();
                }

                // The overlay slides up from one of its own heights below its place over 300 ms,
                // while fading from 30% to full opacity over 600 ms.
                AnimationSet animationSet = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(300);
                animationSet.addAnimation(translateAnimation);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
                alphaAnimation.setDuration(600);
                animationSet.addAnimation(alphaAnimation);

                overlay.startAnimation(animationSet);
                // Made visible right after the animation starts so it is drawn while animating.
                overlay.setVisibility(View.VISIBLE);
            }

        });


    }

    private void submitResult(int option) {

        showProgressDialog("提交测试结果");


        // Sends only reportId and the option, so it depends on a finishTest response having set
        // reportId.
        FormBody formBody = new FormBody.Builder()
                .add("reportId", String.valueOf(reportId))
                .add("option", String.valueOf(option))
                .build();

        Request request = new Request.Builder()
                .url(HiApplication.DOMAIN +"/planV2/goNextPhase.do")
                .post(formBody)
                .build();

        OKHttp okHttp = new OKHttp.Builder(this)
                .cacheType(0)
                .build();

        okHttp.enqueue(request, new ResponseCallback<FinishTest>(){


            @Override
            public void onResponse(int responseCode, FinishTest response) throws Exception {
                // On success, opens the plan screen, tells EventBus subscribers that a report
                // changed, and closes this screen.
                PlanCustomActivity_.intent(TrainingTestFinishActivity.this.getActivity()).start();
                EventBus.getDefault().post(new TrainingReportEvent());
                TrainingTestFinishActivity.this.finish();
            }

        });


    }



}
