/*
 * Receives WeChat SDK callbacks and turns each response into EventBus events before closing
 * itself. onCreate and onNewIntent hand the incoming intent to the SDK, which calls onResp on this
 * activity. Every response posts a WeixinEvent carrying the error code; share responses also post
 * a ShareEvent, and a successful login puts either the auth code or an error text into the event's
 * bundle.
 */
package com.quadavan.hiyd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.common.social.event.ShareEvent;
import com.quadavan.hiyd.common.social.event.WeixinEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives later callbacks here instead of through onCreate.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.w("wx resp: %d", resp.errCode);
        WeixinEvent event = new WeixinEvent();

        event.code = resp.errCode;
        switch (resp.errCode) {
            // Denied or cancelled logins reach listeners only through the WeixinEvent's code; only
            // share responses get a ShareEvent.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (resp instanceof SendMessageToWX.Resp) {
                    EventBus.getDefault().post(new ShareEvent(-2));
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp instanceof SendMessageToWX.Resp) {
                    EventBus.getDefault().post(new ShareEvent(-1));
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    Bundle bundle = new Bundle();
                    SendAuth.Resp authResp = (SendAuth.Resp)resp;
                    // Accept the auth code only if the returned state carries our package name
                    if (authResp.state != null && authResp.state.endsWith(getPackageName())) {
                        // Listeners read the login code under the key code; a rejected state goes
                        // under the key ex instead, with the state appended.
                        bundle.putString("code", authResp.code);
                    }
                    else {
                        bundle.putString("ex", "auth fail: " + authResp.state);
                    }
                    event.values = bundle;
                }
                else if (resp instanceof SendMessageToWX.Resp) {
                    Utils.addShare();
                    EventBus.getDefault().post(new ShareEvent(1));
                }
                break;
        }

        // Posted after any ShareEvent and for every error code, including ones the switch does not
        // handle.
        EventBus.getDefault().post(event);

        // The activity only relays the response, so it closes as soon as the events are posted.
        finish();
    }

}
