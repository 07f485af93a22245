/*
 * Shows a web page on a screen with a back button and an optional title bar. create stores the
 * title and URL in the fragment arguments, and onCreate copies them into fields. onBindView then
 * uses the title to fill or hide the bar, and onLazyInitView hands the URL to a WebDelegateImpl
 * child loaded into the container view. Because onCreate runs first, both fields are set before
 * either later callback reads them.
 */
package com.jm.ec.ui.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jm.core.delegates.ZenriRioDelegate;
import com.jm.core.delegates.web.WebDelegateImpl;
import com.jm.ec.R;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class WebViewDelegate extends ZenriRioDelegate {

    private static final String ARG_WEB_URL = "ARG_WEB_URL";
    private static final String ARG_WEB_TITLE = "ARG_WEB_TITLE";
    private String mWebTitle = null;
    private String mWebUrl = null;

    /**
     * Passes title and URL through the argument Bundle rather than a constructor, so they are
     * restored along with the fragment.
     */
    public static WebViewDelegate create(String title, String url) {
        final WebViewDelegate delegate = new WebViewDelegate();
        final Bundle args = new Bundle();
        args.putString(ARG_WEB_TITLE, title);
        args.putString(ARG_WEB_URL, url);
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWebTitle = getArguments().getString(ARG_WEB_TITLE);
            mWebUrl = getArguments().getString(ARG_WEB_URL);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        changeStatusBar($(R.id.status_bar_view));
    }

    @Override
    public Object setLayout() {
        return R.layout.webview_delegate;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        $(R.id.iv_back_webview).setOnClickListener(v -> {
            getSupportDelegate().pop();
        });
        // A null or empty title hides the whole title bar, though the text view below is still
        // given the title.
        if (TextUtils.isEmpty(mWebTitle)) {
            $(R.id.rl_webview).setVisibility(View.GONE);
        }
        ((TextView) $(R.id.tv_title_webview)).setText(mWebTitle);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The web child gets this screen's parent delegate as its top delegate and becomes the
        // root fragment inside the container.
        final WebDelegateImpl webDelegate = WebDelegateImpl.create(mWebUrl);
        webDelegate.setTopDelegate(getParentDelegate());
        getSupportDelegate().loadRootFragment(R.id.web_webview_container, webDelegate);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }
}
