package com.quadavan.hiyd.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.mall.IndexFragment_;
import com.quadavan.hiyd.trade.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import backend.TradeRoutes;

/**
 * Ma2: the mall page's order paid through the app's bridge. No payment platform here pays: the page is
 * told the payment failed and the server keeps the order unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /** The mall tab on a goods page, as the server's page would call its bridge. */
    private static Object bridge(WebView[] webView) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IndexFragment_ mall = (IndexFragment_) IndexFragment_.builder().url("http://" + TradeRoutes.SHOP + "/?page=shop-detail&goods_id=3").build();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mall).commitNow();
        mall.setUserVisibleHint(true);
        webView[0] = host.findViewById(R.id.webview);
        return shadowOf(webView[0]).getJavascriptInterface("Hiyd");
    }

    private static void pay(String platform, String platformData) throws Exception {
        Account me = Account.signUp();
        JSONObject order = me.get(TradeRoutes.SHOP, "/order/create?goods_id=3&pay_type=" + ("wxPay".equals(platform) ? 1 : 2)).getJSONObject("data");
        WebView[] webView = new WebView[1];
        Object hiyd = bridge(webView);
        Method call = hiyd.getClass().getMethod(platform, String.class, String.class);
        call.setAccessible(true);
        call.invoke(hiyd, platformData != null ? platformData : order.getJSONObject("platformData").getString("url"), "onPay");

        Account.waitFor(() -> "javascript:onPay(false, '支付失败')".equals(shadowOf(webView[0]).getLastLoadedUrl()));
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
