package com.jm.core.net.callback;

/** A non-2xx answer: its HTTP code and message. */
public interface IError {
    void onError(int code, String msg);
}
