/*
 * Shows which of three social accounts are bound to the user and lets the user bind an unbound one
 * through SocialController. On every resume and on each RefreshUserEvent, checkAccount reads the
 * stored ids and nicknames from userPrefs, greys out the unbound rows and tags the bound ones.
 * bind uses that tag to refuse a second binding. A tap on an unbound row goes through
 * onSocialClick to authorize, and the result reaches socialListener through the forwarded
 * onActivityResult or, for type 1, a WeixinEvent. onComplete posts the returned profile to the
 * server and refreshes the user on success.
 */
package com.quadavan.hiyd.personal;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.social.SocialController;
import com.quadavan.hiyd.common.social.event.WeixinEvent;
import com.quadavan.hiyd.personal.event.RefreshUserEvent;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;

public class AccountSocialActivity extends ToolbarBaseActivity {

    LinearLayout socialWeixin;
    LinearLayout socialQq;
    LinearLayout socialWeico;
    TextView weixinNick;
    TextView qqNick;
    TextView weicoNick;

    UserPrefs_ userPrefs;

    SocialController mSocialController;

    /**
     * The subclass calls this once, before super.onCreate. The controller therefore exists before
     * any resume or event. socialListener is a field initializer, so it is already set here.
     */
    void onAfterInject() {
        mSocialController = new SocialController(this, socialListener);
    }

    /**
     * Re-reads the bound state whenever user data is reported as refreshed.
     */
    public void onEventMainThread(RefreshUserEvent event) {
        checkAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume so the rows show a binding that finished while another screen or app
        // was in front.
        checkAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller is null only before onAfterInject has run. Forwarding the result lets it
        // finish flows that return through an activity result.
        if(mSocialController != null){
            mSocialController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One listener serves authorize results, forwarded activity results and WeixinEvent handling.
     * onCancel does nothing, so a cancelled login leaves the screen unchanged.
     */
    private SocialController.SocialListener socialListener = new SocialController.SocialListener() {
        @Override
        public void onError(Exception e) {
            ToastUtils.showToast(e.getMessage());
        }

        @Override
        public void onComplete(Bundle values) {
            // Dumps every returned key only in debug builds, because the bundle also carries the
            // access token.
            if(BaseApplication.APP_DEBUG) {
                Log.d("SocialController", "onComplete");
                for (String key : values.keySet()) {
                    Log.d("SocialController", key + " " + values.getString(key));
                }
            }
            // A key missing from the provider result is sent as an empty string, so the form
            // always has all six fields; a result without unionId still sends unionId with an
            // empty value.
            FormBody requestBody = AuthApi.createRequestBody()
                    .add("nick", values.getString("name", ""))
                    .add("head", values.getString("portrait", ""))
                    .add("thirdType", values.getString("social_type", ""))
                    .add("thirdUid", values.getString("thirdUid", ""))
                    .add("unionId", values.getString("unionId", ""))
                    .add("thirdToken", values.getString("access_token", ""))
                    .build();
            Request request = new Request.Builder().url(HiApplication.DOMAIN+"/auth/bindThrift.do").post(requestBody).build();
            new OKHttp.Builder(this)
                    .cacheType(0)
                    .build()
                    .enqueue(request, new ResponseCallback<Void>() {
                        @Override
                        public void onResponse(int code, Void entity) throws Exception {
                            // Only code 0 counts as success. Any other code produces no toast and
                            // no refresh here.
                            if(code == 0) {
                                ToastUtils.showToast("绑定成功");
                                AuthApi.refreshUser();
                            }
                        }
                    });
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Code 0 passes event.values to auth as type 1 with the same listener, -2 ends in onCancel and
     * -4 in onError. Any other code is ignored.
     */
    public void onEventMainThread(WeixinEvent event){
        // WeChat result codes: 0 ok, -2 user cancelled, -4 auth denied
        if(event.code == 0){
            if(mSocialController != null){
                mSocialController.auth(this, 1, event.values, socialListener);
            }
        }else if(event.code == -2){
            socialListener.onCancel();
        }else if(event.code == -4){
            socialListener.onError(new Exception("微信授权失败!"));
        }
    }

    /**
     * Click handler for the three rows. A non-null tag, which check sets only on bound rows, stops
     * here with a toast. An id outside the three cases leaves type 0, and type 0 is still passed
     * on to onSocialClick.
     */
    void bind(View v){

        if(v.getTag() != null){
            ToastUtils.showToast("已绑定");
            return;
        }

        // 1 = WeChat, 2 = QQ, 3 = Weibo
        int type = 0;
        switch (v.getId()){
            case R.id.socialWeixin:
                type = 1;
                break;
            case R.id.socialQq:
                type = 2;
                break;
            case R.id.socialWeico:
                type = 3;
                break;
        }
        onSocialClick(type);
    }

    /**
     * All nickname views are hidden first, so a provider that is no longer bound loses its
     * nickname. Each row is then restyled by check, and its nickname is shown only when it is
     * bound.
     */
    private void checkAccount(){
        weixinNick.setVisibility(View.GONE);
        qqNick.setVisibility(View.GONE);
        weicoNick.setVisibility(View.GONE);
        // A non-empty id in prefs counts as bound.
        if(check(socialWeixin, !TextUtils.isEmpty(userPrefs.weixinId().get()))) {
            weixinNick.setText(userPrefs.weixinNick().get());
            weixinNick.setVisibility(View.VISIBLE);
        }
        if(check(socialQq, !TextUtils.isEmpty(userPrefs.qqId().get()))){
            qqNick.setText(userPrefs.qqNick().get());
            qqNick.setVisibility(View.VISIBLE);
        }
        if(check(socialWeico, !TextUtils.isEmpty(userPrefs.weiboId().get()))){
            weicoNick.setText(userPrefs.weiboNick().get());
            weicoNick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restyles one row and returns the flag, so callers can test it and style in one expression.
     * The row's first child must be an ImageView, and it must contain a validState TextView. When
     * bound, the tint is cleared, the state text is hidden and the row is tagged with Boolean
     * true. When unbound, the icon gets a fixed solid tint through SRC_IN, the state text shows
     * and the tag is cleared.
     */
    private boolean check(LinearLayout socialLayout, boolean checked){
        ImageView iv = (ImageView)socialLayout.getChildAt(0);
        TextView tv=(TextView)socialLayout.findViewById(R.id.validState);
        if(checked){
            iv.clearColorFilter();
            tv.setVisibility(View.GONE);
            socialLayout.setTag(checked);
        }else{

            iv.setColorFilter(0xFFE0E0E0, PorterDuff.Mode.SRC_IN);
            tv.setVisibility(View.VISIBLE);
            socialLayout.setTag(null);
        }
        return checked;
    }

    /**
     * Authorization starts only when the controller reports the type as supported on this device.
     * Otherwise a toast for that type is shown, and type 0 or any other value shows nothing.
     */
    private void onSocialClick(int type){
        if(mSocialController == null){
            return;
        }
        if(mSocialController.isSupport(this, type)){
            mSocialController.authorize(this, type);
        }else{
            switch (type){
                case 3:
                    ToastUtils.showToast("您没有安装新浪微博客户端");
                    break;
                case 2:
                    ToastUtils.showToast("您没有安装腾讯QQ客户端");
                    break;
                case 1:
                    ToastUtils.showToast("您没有安装微信客户端");
                    break;
            }
        }
    }
}
