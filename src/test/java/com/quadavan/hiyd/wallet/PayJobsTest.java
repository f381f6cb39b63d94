/*
 * Brings up the main activity, opens its mall tab, and takes the JavaScript interface registered
 * as "Hiyd" on the tab's WebView. The tests then call the bridge's methods by reflection, the way
 * the page script would. Answers come back as "javascript:" URLs loaded into the same WebView, so
 * every check reads the shadow's last loaded URL. The pay tests create an order on the shop host
 * and start its payment through the bridge. The WeChat test also registers the WeChat package with
 * the signature the SDK checks, and plays WeChat's answer through WXPayEntryActivity.
 */
package com.quadavan.hiyd.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.TradeRoutes;

/**
 * The mall tab of a user with a shop, its page and bridge; its order paid through the bridge. No payment
 * platform here pays: the page is told the payment failed unless a test plays WeChat answering paid, and the server
 * keeps the order unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /** The home screen's mall tab (tab 3), shown for the server's shop; its page as the bridge's host. */
    private static Object bridge(WebView[] webView) throws Exception {
        // The tab is only clicked once it has become visible, since it is shown for the server's
        // shop only after setup.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Session.waitFor(() -> main.findViewById(R.id.tab_mall).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tab_mall).performClick();
        // The array hands the WebView back to the caller, because the method's return value is the
        // bridge.
        webView[0] = main.findViewById(R.id.webview);
        // The page counts as up once the view is shown and has loaded some URL. The interface is
        // read only after that point.
        Session.waitFor(() -> webView[0] != null && webView[0].isShown() && shadowOf(webView[0]).getLastLoadedUrl() != null);
        return shadowOf(webView[0]).getJavascriptInterface("Hiyd");
    }

    /** A call of the page's script into the bridge. */
    private static void call(Object hiyd, String name, String... args) throws Exception {
        // The bridge methods called here take only strings, so the lookup uses one String.class
        // per argument. getMethod finds only public methods.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = hiyd.getClass().getMethod(name, types);
        method.setAccessible(true);
        // The cast makes the strings the argument list itself, rather than a single array
        // argument.
        method.invoke(hiyd, (Object[]) args);
    }

    /** The tab opens the shop's page signed for the user; the page reads the user and copies through the bridge. */
    @Test
    public void mallTabServesTheShopPage() throws Exception {
        Session me = Session.signUp();
        WebView[] webView = new WebView[1];
        Object hiyd = bridge(webView);
        String page = shadowOf(webView[0]).getLastLoadedUrl();
        // The loaded URL must be the shop's root, with the user's id and a signature in the query.
        // On failure, the URL itself is the message.
        assertTrue(page, page.startsWith("http://" + TradeRoutes.SHOP + "/?") && page.contains("user_id=" + me.uid) && page.contains("sign="));

        call(hiyd, "getUserInfo", "onUser");
        // getUserInfo answers by loading a call to the named callback, with the user as a JSON
        // object.
        Session.waitFor(() -> shadowOf(webView[0]).getLastLoadedUrl().startsWith("javascript:onUser({"));
        assertTrue(shadowOf(webView[0]).getLastLoadedUrl().contains("\"id\":" + me.uid));
        call(hiyd, "copy", "HI-3");
        Session.waitFor(() -> {
            ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            // The copied text must be the first item of the primary clip. A missing clip keeps the
            // wait going.
            return clip != null && "HI-3".contentEquals(clip.getItemAt(0).getText());
        });
    }

    private static void pay(String platform, String platformData) throws Exception {
        Session me = Session.signUp();
        // pay_type is 1 for "wxPay" and 2 for any other platform name. The order's data holds both
        // orderInfo and platformData.
        JSONObject order = me.get(TradeRoutes.SHOP, "/order/create?goods_id=3&pay_type=" + ("wxPay".equals(platform) ? 1 : 2)).getJSONObject("data");
        WebView[] webView = new WebView[1];
        Object hiyd = bridge(webView);
        // A given platformData replaces the order's own. Without one, the order's platform url is
        // passed. "onPay" names the page callback that hears the result.
        call(hiyd, platform, platformData != null ? platformData : order.getJSONObject("platformData").getString("url"), "onPay");

        // Both tests using this helper end with the page told that the payment failed.
        Session.waitFor(() -> "javascript:onPay(false, '支付失败')".equals(shadowOf(webView[0]).getLastLoadedUrl()));
        // The newest order must come first in the list, be the one created here, and still be
        // unpaid.
        JSONObject stored = me.get(TradeRoutes.SHOP, "/order/list").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(order.getJSONObject("orderInfo").getLongValue("id"), stored.getLongValue("id"));
        assertEquals("unpaid", stored.getString("status"));
    }

    @Test
    public void alipayEndsUnpaid() throws Exception {
        pay("aliPay", null);
    }

    /** WeChat isn't installed here: the pay request never leaves the app. */
    @Test
    public void weChatPayEndsUnpaid() throws Exception {
        pay("wxPay", "{\"appId\":\"YOUR_WECHAT_APP_ID\",\"partnerId\":\"shop\",\"prepayId\":\"HI1\",\"package\":\"Sign=WXPay\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\"}");
    }

    /** With WeChat installed the request goes to WeChat Pay, whose answer, paid or not, reaches the page. */
    @Test
    public void weChatPaysAnswerReachesThePage() throws Exception {
        // WeChat installed, as its SDK checks it: WeChat's signature
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature is read from the SDK's own field, so the installed package matches
        // whatever value the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // the name of its own pay screen, which the SDK reads from the app
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Session me = Session.signUp();
        WebView[] webView = new WebView[1];
        Object hiyd = bridge(webView);
        // One paid answer and one cancelled answer, on the same page, each for a fresh order.
        for (int code : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            JSONObject order = me.get(TradeRoutes.SHOP, "/order/create?goods_id=3&pay_type=1").getJSONObject("data");
            // The URL from before the call, kept to show that the call alone changes nothing on
            // the page.
            String before = shadowOf(webView[0]).getLastLoadedUrl();
            call(hiyd, "wxPay", order.getJSONObject("platformData").toJSONString(), "onPay");
            // Runs the pending main-thread work, so any early answer would already be visible.
            shadowOf(Looper.getMainLooper()).idle();
            // the page hears nothing until WeChat answers
            assertEquals(before, shadowOf(webView[0]).getLastLoadedUrl());
            PayResp answer = new PayResp();
            answer.errCode = code;
            // The PayResp reaches the app through WXPayEntryActivity, as an answer from WeChat
            // would.
            Session.weChatAnswers(WXPayEntryActivity.class, answer);
            // ERR_OK is 0, so only that code is expected to give the success callback. The cancel
            // code gives the failure text.
            String shown = code == 0 ? "javascript:onPay(true, '支付成功')" : "javascript:onPay(false, '支付失败')";
            Session.waitFor(() -> shown.equals(shadowOf(webView[0]).getLastLoadedUrl()));
        }
    }
}
