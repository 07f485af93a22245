package com.jm.core.utils.callback;

import java.util.HashMap;

/**
 * Global callbacks by tag (a {@link CallbackType}): one screen registers, another (e.g. the
 * WeChat pay answer) executes. A later registration under the same tag replaces the earlier.
 */
public final class CallbackManager {

    private static final HashMap<Object, IGlobalCallback<Object>> CALLBACKS = new HashMap<>();

    private static class Holder {
        private static final CallbackManager INSTANCE = new CallbackManager();
    }

    public static CallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    public CallbackManager addCallback(Object tag, IGlobalCallback<Object> callback) {
        CALLBACKS.put(tag, callback);
        return this;
    }

    public IGlobalCallback<Object> getCallback(Object tag) {
        return CALLBACKS.get(tag);
    }
}
