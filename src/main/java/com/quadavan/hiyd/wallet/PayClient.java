/*
 * Keeps one PayClient for the whole process, made on the first getInstance call; synchronized so
 * two threads calling first still share one. onCreate and onDestroy both clear the order, so a new
 * payment never starts with the last one's.
 */
package com.quadavan.hiyd.wallet;

import android.content.Context;

import com.quadavan.hiyd.wallet.model.OrderInfo;

/**
 * The payment in progress: onCreate opens it, setOrderInfo records the order the server created
 * for it, onDestroy closes it once its result has been handled.
 */
public class PayClient {

    private static PayClient instance;

    private OrderInfo orderInfo;

    public static synchronized PayClient getInstance(Context context) {
        if (instance == null) {
            instance = new PayClient();
        }
        return instance;
    }

    public void onCreate() {
        orderInfo = null;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void onDestroy() {
        orderInfo = null;
    }
}
