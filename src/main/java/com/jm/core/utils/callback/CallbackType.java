package com.jm.core.utils.callback;

/**
 * The keys of the global callbacks.
 */
public enum CallbackType {
    ON_WECHAT_PAY,
    GO_SHOPPING_DELEGATE
}
