package com.zenririo.yaohuida.generators;

/**
 * @desc: WeChatPayEntry 占位符
 */
public interface WeChatPayEntry {
    // 微信支付接口
}
