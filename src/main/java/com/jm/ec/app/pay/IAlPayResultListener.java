/*
 * Callbacks that report payment success, failure, cancellation, connection error or progress.
 */
package com.jm.ec.app.pay;

/**
 * 支付结果回调
 */
public interface IAlPayResultListener {
    void onPaySuccess();
    void onPayFail();
    void onPayCancel();
    void onPayConnectError();
    void onPaying();
}
