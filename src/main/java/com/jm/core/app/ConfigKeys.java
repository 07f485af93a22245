package com.jm.core.app;

/**
 * 配置列表
 */
public enum ConfigKeys {
    /**
     * API_HOST 全局 Host
     */
    API_HOST,
    /**
     * APPLICATION_CONTEXT 全局上下文
     */
    APPLICATION_CONTEXT,
    /**
     * CONFIG_READY 全局配置是否准备就绪
     */
    CONFIG_READY,
    /**
     * HANDLER 全局消息处理队列
     */
    HANDLER,
    /**
     * 全局延迟
     */
    LOADER_DELAYED,
    /**
     * QQ_APP_ID
     */
    QQ_APP_ID,
    /**
     * QQ_APP_SECRET
     */
    QQ_APP_SECRET,
    /**
     * WE_CHAT_APP_ID
     */
    WE_CHAT_APP_ID,
    /**
     * WE_CHAT_APP_SECRET
     */
    WE_CHAT_APP_SECRET,
    /**
     * ACTIVITY
     */
    ACTIVITY,
    /**
     * ORDER_NUMBER
     */
    ORDER_NUMBER,
    /**
     * ORDER_ID
     */
    ORDER_ID,
    /**
     * APP_GO_ACTIVITY_DELEGATE
     */
    APP_GO_ACTIVITY_DELEGATE,
    /**
     * PAY_CONFIRM_URL
     */
    PAY_CONFIRM_URL,
    /**
     * PAY_SOURCE
     */
    PAY_SOURCE,
    /**
     * WEB_HOST
     */
    WEB_HOST,
    /**
     * JAVASCRIPT_INTERFACE
     */
    JAVASCRIPT_INTERFACE,
    /**
     * INTERCEPTOR
     */
    INTERCEPTOR,
    /**
     * 消息提醒
     */
    APP_REMIND_PACKAGE,
    /**
     * 选择发货的提示
     */
    SELECT_SEND_GOODS_WARN,
    /**
     * 多件发货的提示
     */
    SELECT_MULTIPLE_SEND_GOODS_WARN,
    /**
     * 预留参数
     */
    APP_BACK_BY_COUDAN_DELEGATE
}
