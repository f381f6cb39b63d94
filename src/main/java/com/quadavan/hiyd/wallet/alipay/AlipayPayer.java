/*
 * Runs Alipay SDK calls on background threads and turns their results into PayerHelper callbacks
 * on the Handler's thread. check() asks the SDK whether an account exists and then posts a check
 * message. The handler ignores that answer and calls pay(). pay() runs PayTask.pay on a new thread
 * and posts the raw result string back, where it is mapped by resultStatus. The Activity is held
 * through a WeakReference, so a pending task does not keep it alive.
 */
package com.quadavan.hiyd.wallet.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.quadavan.hiyd.wallet.PayerHelper;

import java.lang.ref.WeakReference;

public class AlipayPayer {

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    WeakReference<Activity> mActivity;


    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so an
     * AlipayPayer must be created on a thread that has a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 9000 maps to success, 8000 to pre-success, 6002 to a network error and 6001
                    // to a cancel. 4000 and every other status, including a null one, fall through
                    // to payError.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayerHelper.paySuccess(2);
                        // 判断resultStatus 为9000则代表支付成功
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        PayerHelper.payPreSuccess();
                    } else if(TextUtils.equals(resultStatus, "4000")){
                        PayerHelper.payError(2);
                    } else if(TextUtils.equals(resultStatus, "6002")){
                        PayerHelper.payNetworkError(2);
                    } else if(TextUtils.equals(resultStatus, "6001")){
                        PayerHelper.payCancel(2);
                    } else{
                        PayerHelper.payError(2);
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                    }
                    break;
                }
                // msg.obj, the account-check result, is never read here. With no break after
                // pay(), control falls into default, which only breaks.
                case SDK_CHECK_FLAG: {
                    pay(msg.getData().getString("payInfo"));
                }
                default:
                    break;
            }
        }
    };


    public AlipayPayer(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void pay(final String payInfo) {

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // If the Activity has been collected before this thread runs, the payment is
                    // dropped and no callback is ever made.
                    if(mActivity == null || mActivity.get() == null){
                        return;
                    }
                    PayTask alipay = new PayTask(mActivity.get());
                    String result = alipay.pay(payInfo);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
    }

    public void check(final String payInfo) {
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity.get());
                boolean isExist = payTask.checkAccountIfExist();

                    Message msg = new Message();
                    msg.what = SDK_CHECK_FLAG;
                    msg.obj = isExist;
                    msg.getData().putString("payInfo", payInfo);
                    mHandler.sendMessage(msg);

            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

}
