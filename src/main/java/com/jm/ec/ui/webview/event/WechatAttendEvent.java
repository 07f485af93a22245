/*
 * Handles a web page event: for the copy action it parses the JSON string, reads weixin from its
 * params object, puts that on the clipboard and shows a success toast.
 */
package com.jm.ec.ui.webview.event;

import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.jm.core.delegates.web.event.Event;

public class WechatAttendEvent extends Event {
    @Override
    public String execute(String params) {
        if (getAction().equals("copy")){
            JSONObject jsonObject = JSON.parseObject(params);
            JSONObject param = jsonObject.getJSONObject("params");
            String weixin = param.getString("weixin");
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(weixin);
            ToastUtils.showLong("微信号复制成功!");
        }
        // Returns null for every action, so the caller never gets a result value.
        return null;
    }
}
