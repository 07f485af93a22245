package com.zenririo.yaohuida.wxapi;

import com.jm.core.wechat.templates.WXPayEntryTemplate;

/**
 * @desc: WXPayEntryActivity
 */
@SuppressWarnings("ALL")
public final class WXPayEntryActivity extends WXPayEntryTemplate {
}
