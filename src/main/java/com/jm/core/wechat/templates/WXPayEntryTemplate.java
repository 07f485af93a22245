/*
 * Handles WeChat pay outcomes delivered through the base entry activity. On success it looks up
 * the callback registered under ON_WECHAT_PAY, hands it the success code and closes. On failure or
 * cancellation it shows a toast and closes. Every path ends with finish followed by a
 * zero-animation transition, so the screen disappears without animating.
 */
package com.jm.core.wechat.templates;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.core.utils.callback.CallbackManager;
import com.jm.core.utils.callback.CallbackType;
import com.jm.core.utils.callback.IGlobalCallback;
import com.jm.core.utils.log.JLogger;
import com.jm.core.wechat.BaseWXPayEntryActivity;
import com.jm.core.wechat.WXPayConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * 微信支付回调
 */
public class WXPayEntryTemplate extends BaseWXPayEntryActivity {

    /**
     * Requests from WeChat need no handling here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    protected void onPaySuccess() {
        confirmOrderTask();
    }

    @Override
    protected void onPayFail() {
        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        finish();
        // Zero resource ids, called right after finish, suppress the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPayCancel() {
        Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(0, 0);

    }

    /**
     * 支付确认
     */
    public void confirmOrderTask() {
        final IGlobalCallback callback = CallbackManager
                .getInstance().getCallback(CallbackType.ON_WECHAT_PAY);
        // With no registered callback the success goes unreported, yet the activity still closes.
        if (callback != null) {
            callback.executeCallback(WXPayConstant.WX_PAY_SUCCESS);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    private void handleResult(String response) {
        JLogger.e(response);
        try {
            JSONObject json = JSON.parseObject(response);
            String code = json.getString("code");
            // The code field is read as a string, so a JSON 200 or "200" both match. Only
            // data.state 1 counts as paid. Other states, and any parse or null error caught below,
            // leave the activity open.
            if ("200".equals(code)) {
                JSONObject data = json.getJSONObject("data");
                int state = data.getIntValue("state");
                if (state == 1) {
                    {
                        JLogger.e("onPaySuccess success():" + response);
                        final IGlobalCallback callback = CallbackManager
                                .getInstance().getCallback(CallbackType.ON_WECHAT_PAY);
                        if (callback != null) {
                            callback.executeCallback(WXPayConstant.WX_PAY_SUCCESS);
                        }
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
