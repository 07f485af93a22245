package com.jm.core.delegates.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jm.core.app.ConfigKeys;
import com.jm.core.app.ZenriRio;
import com.jm.core.delegates.ZenriRioDelegate;

/**
 * A delegate around one WebView: pages load inside it, and the page can call native Events
 * through the JavaScript bridge named by {@link ConfigKeys#JAVASCRIPT_INTERFACE}. A relative URL
 * is loaded under {@link ConfigKeys#WEB_HOST}.
 */
public abstract class WebDelegate extends ZenriRioDelegate {

    static final String ARG_URL = "URL";
    private WebView mWebView = null;
    private String mUrl = null;
    private volatile String mPageUrl = null;
    private ZenriRioDelegate mTopDelegate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mUrl = args == null ? null : args.getString(ARG_URL);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public Object setLayout() {
        mWebView = new WebView(requireContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPageUrl = url;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.addJavascriptInterface(new WebInterface(this),
                ZenriRio.<String>getConfiguration(ConfigKeys.JAVASCRIPT_INTERFACE));
        return mWebView;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, android.view.View rootView) {
        if (mUrl == null) {
            return;
        }
        mPageUrl = fullUrl();
        mWebView.loadUrl(mPageUrl);
    }

    private String fullUrl() {
        return mUrl.startsWith("http") || mUrl.startsWith("file:")
                ? mUrl : ZenriRio.<String>getConfiguration(ConfigKeys.WEB_HOST) + mUrl;
    }

    /** Whether the page showing now is on the site this delegate opened; only such a page may call Events. */
    boolean isOnOwnSite() {
        return mUrl != null && mPageUrl != null
                && TextUtils.equals(Uri.parse(mPageUrl).getHost(), Uri.parse(fullUrl()).getHost());
    }

    public WebView getWebView() {
        return mWebView;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The delegate that owns this web page (where its Events start new pages). */
    public void setTopDelegate(ZenriRioDelegate delegate) {
        mTopDelegate = delegate;
    }

    public ZenriRioDelegate getTopDelegate() {
        return mTopDelegate == null ? this : mTopDelegate;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
