/*
 * Receives the share result callback from the Weibo SDK, turns its error code into a ShareEvent on
 * EventBus, and finishes straight away.
 */
package com.quadavan.hiyd.common.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadavan.hiyd.common.social.event.ShareEvent;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import de.greenrobot.event.EventBus;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    	mWeiboShareAPI.registerApp();
    	// Handles the result carried by the launching intent. The activity then finishes, since it
    	// shows nothing itself.
    	mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        finish();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(mWeiboShareAPI != null){
			// An intent delivered to an existing instance is handled the same way.
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		if (baseResponse != null) {          
			// errCode 0, 1 and 2 map to ShareEvent codes 1, -1 and -2. Only 0 also records the
			// share through Utils.addShare, which uses the id from the last goShare. Any other
			// code posts nothing.
			switch (baseResponse.errCode) {
			case 0:
				EventBus.getDefault().post(new ShareEvent(1));
				Utils.addShare();
				break;
			case 1:
				EventBus.getDefault().post(new ShareEvent(-1));
				break;
			case 2:
				EventBus.getDefault().post(new ShareEvent(-2));
				break;
			}
		}
		finish();
	}

}
