package com.jm.core.delegates.web.event;

/**
 * A native action that a web page calls through the JavaScript bridge.
 */
public interface IEvent {
    /**
     * @param params the JSON the page passed
     * @return the answer handed back to the page, or null
     */
    String execute(String params);
}
