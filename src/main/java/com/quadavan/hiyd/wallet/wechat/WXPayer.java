/*
 * pay checks that WeChat is installed, registers the app id, copies the server's signed fields one
 * by one into a PayReq and sends it. Only failures are reported from here; a request that is sent
 * reports nothing.
 */
package com.quadavan.hiyd.wallet.wechat;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quadavan.hiyd.wallet.PayerHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands the order's pay request to WeChat. Without WeChat, or when WeChat refuses the request,
 * the payment ends as an error (type 1).
 */
public class WXPayer {

    /**
     * order.platformData must be non-null; its appId serves for the API handle, the registration
     * and the request alike.
     */
    public void pay(FragmentActivity activity, WXNewOrderRet order) {
        WXPlatformData data = order.platformData;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, data.appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
            PayerHelper.payError(1);
            return;
        }
        api.registerApp(data.appId);
        PayReq req = new PayReq();
        req.appId = data.appId;
        req.partnerId = data.partnerId;
        req.prepayId = data.prepayId;
        req.packageValue = data.packageValue;
        req.nonceStr = data.nonceStr;
        req.timeStamp = data.timeStamp;
        req.sign = data.sign;
        // sendReq returning false means the request never reached WeChat.
        if (!api.sendReq(req)) {
            PayerHelper.payError(1);
        }
    }
}
