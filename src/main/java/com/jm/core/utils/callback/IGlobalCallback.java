/*
 * A callback that CallbackManager stores by tag, run with one argument.
 */
package com.jm.core.utils.callback;

public interface IGlobalCallback<T> {
    void executeCallback(T args);
}
