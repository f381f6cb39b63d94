package com.quadavan.hiyd.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import backend.TradeRoutes;

/**
 * Ma1, Ma2: the mall tab of a user with a shop, its page and bridge; its order paid through the bridge. No payment
 * platform here pays: the page is told the payment failed and the server keeps the order unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /** The home screen's mall tab (tab 3), shown for the server's shop; its page as the bridge's host. */
    private static Object bridge(WebView[] webView) throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Session.waitFor(() -> main.findViewById(R.id.tab_mall).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tab_mall).performClick();
        webView[0] = main.findViewById(R.id.webview);
        Session.waitFor(() -> webView[0] != null && webView[0].isShown() && shadowOf(webView[0]).getLastLoadedUrl() != null);
        return shadowOf(webView[0]).getJavascriptInterface("Hiyd");
    }

    /** A call of the page's script into the bridge. */
    private static void call(Object hiyd, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = hiyd.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(hiyd, (Object[]) args);
    }

    /** Ma1: the tab opens the shop's page signed for the user; the page reads the user and copies through the bridge. */
    @Test
    public void mallTabServesTheShopPage() throws Exception {
        Session me = Session.signUp();
        WebView[] webView = new WebView[1];
        Object hiyd = bridge(webView);
        String page = shadowOf(webView[0]).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://" + TradeRoutes.SHOP + "/?") && page.contains("user_id=" + me.uid) && page.contains("sign="));

        call(hiyd, "getUserInfo", "onUser");
        Session.waitFor(() -> shadowOf(webView[0]).getLastLoadedUrl().startsWith("javascript:onUser({"));
        assertTrue(shadowOf(webView[0]).getLastLoadedUrl().contains("\"id\":" + me.uid));
        call(hiyd, "copy", "HI-3");
        Session.waitFor(() -> {
            ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            return clip != null && "HI-3".contentEquals(clip.getItemAt(0).getText());
        });
    }

    private static void pay(String platform, String platformData) throws Exception {
        Session me = Session.signUp();
        JSONObject order = me.get(TradeRoutes.SHOP, "/order/create?goods_id=3&pay_type=" + ("wxPay".equals(platform) ? 1 : 2)).getJSONObject("data");
        WebView[] webView = new WebView[1];
        Object hiyd = bridge(webView);
        call(hiyd, platform, platformData != null ? platformData : order.getJSONObject("platformData").getString("url"), "onPay");

        Session.waitFor(() -> "javascript:onPay(false, '支付失败')".equals(shadowOf(webView[0]).getLastLoadedUrl()));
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
}
