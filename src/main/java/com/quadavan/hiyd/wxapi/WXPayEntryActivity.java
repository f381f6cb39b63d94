package com.quadavan.hiyd.wxapi;

import com.quadavan.hiyd.wallet.PayerHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives WeChat Pay's answer to WXPayer's request the way WXEntryActivity receives the others,
 * reports it through PayerHelper (type 1) as AlipayPayer does Alipay's, then closes itself.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                PayerHelper.paySuccess(1);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                PayerHelper.payCancel(1);
                break;
            default:
                PayerHelper.payError(1);
                break;
        }
        finish();
    }
}
