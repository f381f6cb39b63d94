/*
 * Takes url, title and needTopBar from the launching intent. Once views are bound, it hides the
 * app bar if asked, turns on JavaScript and DOM storage, and loads the url. The chrome client
 * drives the progress bar and supplies the title when none was passed, and back walks the page
 * history first.
 */
package com.quadavan.hiyd.common.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.quadavan.hiyd.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page: the title given, or else the page's own; the top bar can be hidden.
 */
@EActivity(R.layout.common_activity_web)
public class WebActivity extends ToolbarBaseActivity {

    @Extra
    String url;
    @Extra
    String title;
    /**
     * Stays true when the extra is absent, so only an explicit false hides the bar.
     */
    @Extra
    boolean needTopBar = true;

    @ViewById
    WebView webview;
    @ViewById
    ProgressBar progress;

    public static void launchActivity(FragmentActivity activity, String url, String title, boolean needTopBar) {
        WebActivity_.intent(activity).url(url).title(title).needTopBar(needTopBar).start();
    }

    @AfterViews
    void afterViews() {
        if (appBarLayout != null) {
            appBarLayout.setVisibility(needTopBar ? View.VISIBLE : View.GONE);
        }
        setTitleName(title);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progress != null) {
                    progress.setProgress(newProgress);
                    // The bar hides at 100 and shows again when a later load reports less, for
                    // example 35 after a link tap.
                    progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // When the passed title is null or empty, each page's own title replaces the one
                // shown.
                if (TextUtils.isEmpty(title)) {
                    setTitleName(pageTitle);
                }
            }
        });
        // A null or empty url leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
        }
    }

    /**
     * Back steps through the page's history before it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }
}
