/*
 * Subclasses supply the three outcome callbacks. Each intent the activity receives, whether at
 * creation or re-delivered, goes through the shared API from JumeiWechat. That API then calls back
 * onResp with the result.
 */
package com.jm.core.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat opens with a pay answer: it hands the intent to the API and maps the answer's
 * errCode to {@link #onPaySuccess()} (0), {@link #onPayFail()} (-1) or {@link #onPayCancel()} (-2).
 */
public abstract class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final int WX_PAY_SUCCESS = 0;
    private static final int WX_PAY_FAIL = -1;
    private static final int WX_PAY_CANCEL = -2;

    protected abstract void onPaySuccess();

    protected abstract void onPayFail();

    protected abstract void onPayCancel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JumeiWechat.getInstance().getWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the re-delivered intent, so later reads see the
        // latest pay answer instead of the one that created the activity.
        setIntent(intent);
        JumeiWechat.getInstance().getWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of other command types are ignored. A pay errCode other than 0, -1 or -2 falls
        // to the default branch and calls none of the callbacks.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        switch (baseResp.errCode) {
            case WX_PAY_SUCCESS:
                onPaySuccess();
                break;
            case WX_PAY_FAIL:
                onPayFail();
                break;
            case WX_PAY_CANCEL:
                onPayCancel();
                break;
            default:
                break;
        }
    }
}
