/*
 * Sends an order-creation request, stores the returned order on the PayClient, and hands the
 * platform url to a new AlipayPayer to begin payment. Every failure is reported through
 * PayerHelper.payError(2), whether it is an error response or an exception while handling the
 * body. Such an exception could be a null field or a context that is not an Activity.
 */
package com.quadavan.hiyd.wallet.alipay;

import android.app.Activity;
import android.content.Context;

import com.quadavan.hiyd.wallet.PayClient;
import com.quadavan.hiyd.wallet.PayerHelper;
import com.quadavan.hiyd.wallet.common.IPayApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import okhttp3.Request;

public class AlipayPayApi implements IPayApi {

    @Override
    public void createOrder(final Context context, Request request) {
        final OKHttp okHttp = new OKHttp.Builder(context)
                .cacheType(0)
                .build();

        okHttp.enqueue(request, new ResponseCallback<AlipayNewOrderRet>() {
            @Override
            public void onResponse(int code, AlipayNewOrderRet alipayNewOrderRet) throws Exception {
                try {
                    PayClient.getInstance(context).setOrderInfo(alipayNewOrderRet.orderInfo);
                    // The context is cast to Activity because AlipayPayer requires one. A
                    // non-Activity context throws ClassCastException, which the catch below
                    // reports as a payment error.
                    AlipayPayer payer = new AlipayPayer((Activity) context);
                    payer.check(alipayNewOrderRet.platformData.url);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    PayerHelper.payError(2);
                }
            }

            @Override
            public void onResponseError(int code, String message) throws Exception {
                super.onResponseError(code, message);
                PayerHelper.payError(2);
            }

        });

    }
}
