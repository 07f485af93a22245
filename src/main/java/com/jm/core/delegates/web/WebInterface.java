package com.jm.core.delegates.web;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.jm.core.delegates.web.event.Event;
import com.jm.core.delegates.web.event.EventManager;

/**
 * The object a page reaches as window.&lt;JAVASCRIPT_INTERFACE&gt;: {@code event(json)} reads
 * {@code action} from the JSON and hands the call to the Event registered under that action. A page
 * of another site than the one the delegate opened gets no Event.
 */
final class WebInterface {

    private final WebDelegate DELEGATE;

    WebInterface(WebDelegate delegate) {
        this.DELEGATE = delegate;
    }

    @JavascriptInterface
    public String event(String params) {
        if (!DELEGATE.isOnOwnSite()) {
            return null;
        }
        final String action = JSON.parseObject(params).getString("action");
        final Event event = EventManager.getInstance().createEvent(action);
        if (event == null) {
            return null;
        }
        event.setAction(action);
        event.setDelegate(DELEGATE);
        event.setContext(DELEGATE.getContext());
        event.setUrl(DELEGATE.getUrl());
        return event.execute(params);
    }
}
