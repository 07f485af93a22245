package com.jm.core.delegates.web;

import android.os.Bundle;

/**
 * The plain web page delegate: shows {@code url} in its WebView.
 */
public class WebDelegateImpl extends WebDelegate {

    public static WebDelegateImpl create(String url) {
        final Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        final WebDelegateImpl delegate = new WebDelegateImpl();
        delegate.setArguments(args);
        return delegate;
    }
}
