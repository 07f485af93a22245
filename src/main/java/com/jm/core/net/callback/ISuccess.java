package com.jm.core.net.callback;

/** A 2xx answer: its body. */
public interface ISuccess {
    void onSuccess(String response);
}
