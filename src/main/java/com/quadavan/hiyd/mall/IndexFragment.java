/*
 * Hosts a shop web page in a WebView and exposes a JavaScript bridge named Hiyd, through which the
 * page reads stored user preferences and the location, opens intents or new web screens, shares,
 * copies text and starts WeChat or Alipay payments. setUrl adds user parameters and an MD5
 * signature to the requested URL and loads it, and onLazyLoad calls it the first time the fragment
 * is shown. tempUrl follows the page currently loading and gates most bridge calls and every
 * JavaScript callback through checkDomain. Payment results arrive as a PayResultEvent and are
 * passed to the callback name the page supplied.
 */
package com.quadavan.hiyd.mall;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.common.activity.WebActivity;
import com.quadavan.hiyd.common.event.MainBottomEvent;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.wallet.PayClient;
import com.quadavan.hiyd.wallet.PayerHelper;
import com.quadavan.hiyd.wallet.alipay.AlipayPayer;
import com.quadavan.hiyd.wallet.model.PayResultEvent;
import com.quadavan.hiyd.wallet.wechat.WXNewOrderRet;
import com.quadavan.hiyd.wallet.wechat.WXPayer;
import com.quadavan.hiyd.wallet.wechat.WXPlatformData;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.util.PackageUtils;
import com.sina.weibo.sdk.utils.MD5;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseLazyFragment {
    protected WebView mWebview;
    /**
     * Requested URL; once setUrl has run with an activity attached, it holds the signed URL that
     * was actually loaded.
     */
    protected String url;
    protected String title;
    protected ProgressBar progress;
    /**
     * Assigned in IndexFragment_.init_ before any bridge call can arrive.
     */
    ClipboardManager clipboardManager;


    /**
     * Latest URL seen by setUrl or the WebView client; checkDomain reads its host, and onLazyLoad
     * treats an empty value as nothing loaded yet.
     */
    protected String tempUrl;
    /**
     * Name of the JavaScript function the page passed to wxPay or aliPay; written only after the
     * payer started, and read when the PayResultEvent arrives.
     */
    protected String tempCallbakName;
    boolean onPageFinished = false;

    /**
     * Stores url and, when attached to an activity, builds a signed URL and loads it. Parameters
     * start with os, user_id and the whole preference map as JSON in user_info; query parameters
     * already in the URL are put afterwards and so replace those defaults. Any exception, such as
     * a null WebView or an unparseable URL, is only printed.
     */
    public void setUrl(String url) {
        try {
            this.url = url;
            if (getActivity() == null) {
                // When detached, the URL is only stored and tempUrl stays unset, so onLazyLoad
                // will try again later.
                return;
            }
            this.tempUrl = url;
            if (!TextUtils.isEmpty(url)) {
                UserPrefs_ prefs = new UserPrefs_(getActivity());
                Map<String, ?> map = prefs.getSharedPreferences().getAll();
                JSONObject obj = new JSONObject();
                try {
                    for (Map.Entry entry : map.entrySet()) {
                        obj.put((String) entry.getKey(), entry.getValue());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String userInfo = obj.toString();
                Map<String, String> params = new HashMap<>();
                params.put("os", BaseApplication.APP_OS);
                params.put("user_id", String.valueOf(prefs.id().get()));
                params.put("user_info", userInfo);
                Uri parse = Uri.parse(this.url);
                Set<String> names = parse.getQueryParameterNames();
                for (String key : names) {
                    params.put(key, parse.getQueryParameter(key));
                }
                // only these keys, in this order, go into the signature
                String[] signKeys = {"share_id", "user_id", "user_info"};
                // Example: with share_id=7, user_id=42 and user_info={} this builds
                // "&share_id=7&user_id=42&user_info={}". A key that is missing from params is
                // skipped, so without share_id the string starts at user_id.
                StringBuilder sb = new StringBuilder();
                for (String key : signKeys) {
                    Set<String> keys = params.keySet();
                    for (String key1 : keys) {
                        if (key.equals(key1)) {
                            sb.append("&");
                            sb.append(key);
                            sb.append("=");
                            sb.append(params.get(key));
                        }
                    }
                }
                Logger.d("sign str : " + sb);
                // user_id and user_info are always in params, so sb is never empty and
                // substring(1) only drops the leading ampersand; the hash covers that string
                // followed by a fixed key.
                String sign = MD5.hexdigest(sb.substring(1) + "YOUR_SHOP_APP_KEY");
                // share_id is removed from the URL, then every entry of params is appended in
                // HashMap iteration order, and sign is appended last.
                HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder().removeAllQueryParameters("share_id");
                Set<Map.Entry<String, String>> entrys = params.entrySet();
                for (Map.Entry<String, String> entry : entrys) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                builder.addQueryParameter("sign", sign);

                this.url = builder.toString();
            }
            Logger.e("setUrl : " + this.url);
            mWebview.loadUrl(this.url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void storeUrl(String url) {
        this.url = url;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebview != null) {
            mWebview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebview != null) {
            mWebview.onResume();
            // Fires the page's onResume event only when the page defines window.onResume; other
            // pages see nothing.
            mWebview.loadUrl("javascript:window.onResume && document.dispatchEvent(onResume);");
        }
    }

    /**
     * Configures the WebView once views are bound, so mWebview must already be set, which
     * IndexFragment_.onViewChanged ensures. The user agent gets ";HIYD/" plus the app version code
     * appended.
     */
    protected void onAfterViews() {
        Context context = mWebview.getContext();
        WebSettings settings = mWebview.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUserAgentString(settings.getUserAgentString() + ";HIYD/" + PackageUtils.getVersionCode(context));
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progress != null) {
                    // The bar hides at 100, and any lower value, such as the start of the next
                    // load, shows it again.
                    if (newProgress == 100) {
                        progress.setVisibility(View.GONE);
                    } else {
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(newProgress);
                    }
                }
            }
        });
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updating tempUrl here makes the bridge host check follow a navigation as soon as
                // it starts rather than when it finishes.
                tempUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                IndexFragment.this.onPageFinished = true;
                tempUrl = url;

                // Chooses the bottom tab: 0 when the path ends with shop, otherwise 1. Example:
                // .../shop and .../shop?x=1 give 0, while .../shop/item and .../home give 1.
                int index = 1;
                if (!TextUtils.isEmpty(url) && url.contains("/shop")) {
                    index = 0;
                    if (url.indexOf("?") > 0) {
                        String temp = url.substring(0, url.indexOf("?"));
                        if (!temp.endsWith("shop") && !url.endsWith("shop"))
                            index = 1;
                    } else {
                        if (!url.endsWith("shop"))
                            index = 1;
                    }
                }
                // No tab event is posted for an empty URL.
                if (!TextUtils.isEmpty(url)) {
                    EventBus.getDefault().post(new MainBottomEvent(index));
                }
                Logger.e("onPageFinished url: " + url);
            }
        });

        mWebview.addJavascriptInterface(new ShopJavascriptInterface(), "Hiyd");
        TextUtils.isEmpty(title);
    }

    /**
     * WebView calls these methods on a background thread, so each hands its work to the UI thread
     * before touching views or the activity, and each returns early when the fragment is detached.
     */
    class ShopJavascriptInterface {
        @JavascriptInterface
        public void getUserInfo(final String function) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                try {
                    Map<String, ?> map = new UserPrefs_(getActivity()).getSharedPreferences().getAll();
                    JSONObject obj = new JSONObject();

                    for (Map.Entry entry : map.entrySet()) {
                        obj.put((String) entry.getKey(), entry.getValue());
                    }
                    callback(function, obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @JavascriptInterface
        public void getLocation(final String function) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                try {
                    // Nothing is sent while lastLocation is null, because callback ignores a null
                    // argument.
                    callback(function, HiApplication.lastLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @JavascriptInterface
        public void toUri(final String uri) {
            if (getActivity() == null) {
                return;
            }
            if (checkDomain()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Clearing the component and selector and adding the browsable
                            // category makes the intent resolve only through its action, data and
                            // categories; parse errors and missing handlers are only printed.
                            Intent intent = Intent.parseUri(uri, 0);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (URISyntaxException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void openUrl(final String url, final String title, final boolean needTopBar) {
            if (getActivity() == null) {
                return;
            }
            if (checkDomain()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebActivity.launchActivity(getActivity(), url, title, needTopBar);
                    }
                });
            }
        }

        @JavascriptInterface
        public void to(final String uri) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Routing goes through RedirectUtils, which decides what the URI opens inside
                    // the app.
                    RedirectUtils.routeUrl(getActivity(), uri);
                }
            });
        }

        @JavascriptInterface
        public void shareMessage(final String title, final String link, final String desc, final String imgUrl) {
            if (getActivity() == null) {
                return;
            }
            if (checkDomain()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.share(getActivity(), title, desc, link, imgUrl);
                    }
                });

            }
        }

        @JavascriptInterface
        public void copy(final String text) {
            if (getActivity() == null) {
                return;
            }
            if (checkDomain()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The clip is stored under the label "text" as plain text.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
                    }
                });
            }
        }

        /**
         * Parses platformData into WXPlatformData and starts WeChat payment. PayClient.onCreate
         * here pairs with onDestroy in onEventMainThread. If anything throws, tempCallbakName
         * keeps its earlier value and the failure goes to PayerHelper.payError.
         */
        @JavascriptInterface
        public void wxPay(final String platformData, final String function) {
            if (getActivity() == null) {
                return;
            }
            if (checkDomain()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "正在为您跳转微信支付付款页面...", Toast.LENGTH_LONG).show();
                        try {
                            Logger.e("wx pay: %s, %s", function, platformData);
                            PayClient.getInstance(getActivity()).onCreate();
                            WXNewOrderRet result = new WXNewOrderRet();
                            result.platformData = com.alibaba.fastjson.JSONObject.parseObject(platformData, WXPlatformData.class);
                            new WXPayer().pay(getActivity(), result);
                            tempCallbakName = function;
                        } catch (Exception e) {
                            e.printStackTrace();
                            PayerHelper.payError(1);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void aliPay(final String platformData, final String function) {
            if (getActivity() == null) {
                return;
            }
            if (checkDomain()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "正在为您跳转支付宝付款页面...", Toast.LENGTH_LONG).show();
                        try {
                            Logger.e("aliPay pay: %s, %s", function, platformData);
                            PayClient.getInstance(getActivity()).onCreate();
                            // AlipayPayer.check receives the raw platformData string; a failure is
                            // reported to payError with a different code than the WeChat path.
                            new AlipayPayer(getActivity()).check(platformData);
                            tempCallbakName = function;
                        } catch (Exception e) {
                            e.printStackTrace();
                            PayerHelper.payError(2);
                        }
                    }
                });
            }
        }
    }

    // only pages from trusted hosts may use the privileged bridge calls
    private boolean checkDomain() {
        // Uses the lowercased host of tempUrl. Allowed are the two listed domains with their
        // subdomains, or a dotted 172.16 address whose last two parts have one to three digits. An
        // empty URL, a missing host or a parse failure yields false.
        if (!TextUtils.isEmpty(tempUrl)) {
            try {
                Uri uri = Uri.parse(tempUrl);
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    host = host.toLowerCase(Locale.ROOT);
                    return matchesDomain(host, "alpha.example") || matchesDomain(host, "beta.example") || host.matches("172\\.16\\.\\d{1,3}\\.\\d{1,3}");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean matchesDomain(String host, String domain) {
        // Example: for domain d, both "d" and "shop.d" match, but "xd" does not, because a suffix
        // has to begin with a dot.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Builds a javascript: URL that calls function with data and loads it in the current page. It
     * does nothing for a null argument, a failed host check or a destroyed view. A JSONObject is
     * passed as its JSON text, a String is wrapped in single quotes, and an array becomes
     * comma-separated arguments.
     */
    private void callback(String function, Object arg) {
        if (arg == null) return;
        if (!checkDomain()) return;
        String data = null;
        if (arg instanceof JSONObject) {
            data = arg.toString();
        } else if (arg instanceof Object[]) {
            // Example: {true, "ok"} becomes true, 'ok', so the page runs function(true, 'ok').
            Object[] args = (Object[]) arg;
            data = "";
            for (int i = 0; i < args.length; i++) {
                Object obj = args[i];
                if (i != 0) {
                    data += ", ";
                }
                if (obj instanceof String) {
                    data += "'" + obj.toString() + "'";
                } else {
                    data += obj.toString();
                }
            }
        } else if (arg instanceof String) {
            data = "'" + arg.toString() + "'";
        } else {
            data = arg.toString();
        }

        final String format = String.format("javascript:%s(%s)", function, data);
        if (mWebview != null) {
            mWebview.loadUrl(format);
        }
    }

    @Override
    protected void onLazyLoad() {
        // Loads only when neither setUrl nor the WebView has recorded a URL, so showing the
        // fragment again does not reload it.
        if (TextUtils.isEmpty(tempUrl)) {
            setUrl(url);
        }
    }

    /**
     * EventBus delivers this on the main thread. A code of 0 counts as success, and the page
     * receives a boolean plus a message. tempCallbakName is not cleared, and PayClient is shut
     * down whether or not a callback was sent.
     */
    public void onEventMainThread(PayResultEvent event) {
        if (getActivity() == null) {
            return;
        }
        Logger.e("PayResultEvent: %s, %d, %d", tempCallbakName, event.type, event.code);
        if (!TextUtils.isEmpty(tempCallbakName)) {
            callback(tempCallbakName, new Object[]{event.code == 0, event.code == 0 ? "支付成功" : "支付失败"});
        }
        PayClient.getInstance(getActivity()).onDestroy();
    }

}
