/*
 * Callback receiving the code string when a WeChat sign-in succeeds.
 */
package com.jm.core.wechat.callbacks;

public interface IWeChatSignInCallback {

    void onSignInSuccess(String code);
}
