/*
 * Every public method picks a CODE_ value and hands it to post. post queues a Runnable on a
 * Handler bound to the main looper, and the Runnable posts the PayResultEvent on the default
 * EventBus. Results queued one after another arrive in that order, since they share one message
 * queue.
 */
package com.quadavan.hiyd.wallet;

import android.os.Handler;
import android.os.Looper;

import com.quadavan.hiyd.wallet.model.PayResultEvent;

import de.greenrobot.event.EventBus;

/**
 * Reports how a payment ended, as a PayResultEvent posted on the main thread after the current
 * call returns (as a platform's answer arrives), so the caller has recorded what waits for it.
 * The type argument is the platform (1 WeChat Pay, 2 Alipay); only paySuccess reports a paid
 * order (code 0).
 */
public class PayerHelper {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR = -1;
    public static final int CODE_CANCEL = -2;
    public static final int CODE_NETWORK = -3;
    /** The platform took the payment but has not confirmed it yet: not paid. */
    public static final int CODE_CONFIRMING = 1;

    public static void paySuccess(int type) {
        post(type, CODE_SUCCESS);
    }

    /**
     * Takes no platform, so this event always carries type 0.
     */
    public static void payPreSuccess() {
        post(0, CODE_CONFIRMING);
    }

    public static void payError(int type) {
        post(type, CODE_ERROR);
    }

    public static void payCancel(int type) {
        post(type, CODE_CANCEL);
    }

    public static void payNetworkError(int type) {
        post(type, CODE_NETWORK);
    }

    /**
     * A new Handler on each call is enough, because every one of them feeds the same main-thread
     * queue.
     */
    private static void post(final int type, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PayResultEvent(type, code));
            }
        });
    }
}
