package com.jm.core.net.callback;

/** No answer (network failure). */
public interface IFailure {
    void onFailure();
}
