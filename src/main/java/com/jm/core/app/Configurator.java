/*
 * Keeps process-wide app settings in one static map, keyed mostly by ConfigKeys. Chainable with*
 * setters fill the map and getConfiguration reads it. The single instance is built lazily through
 * Holder, and its constructor seeds CONFIG_READY=false and the shared Handler. ZenriRio.init
 * stores the application context, the caller then chains setters and finally calls configure, and
 * every getConfiguration read throws until that point. Two more static maps, for goods check and
 * multi-send settings, are handed to callers to fill directly.
 */
package com.jm.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.blankj.utilcode.util.Utils;
import com.hjq.toast.ToastUtils;
import com.jm.core.delegates.web.event.Event;
import com.jm.core.delegates.web.event.EventManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Interceptor;

@SuppressWarnings("ALL")
public final class Configurator {

    /**
     * SHOP
     * 商品多件发货模式的配置
     */
    private static final HashMap<String, String> SHOP_GOODS_MULTIPLE_SEND_CONFIG = new HashMap<>();
    /**
     * SHOP
     * 商品打勾配置列表
     */
    private static final HashMap<String, Boolean> SHOP_CHECK_CONFIG = new HashMap<>();

    /**
     * 全局配置列表
     */
    private static final HashMap<Object, Object> ZENRIRIO_CONFIGS = new HashMap<>();
    /**
     * 拦截器
     */
    private static final ArrayList<Interceptor> INTERCEPTORS = new ArrayList<>();
    /**
     * 初始化 Handler
     */
    private static final Handler HANDLER = new Handler();

    /**
     * 私有化构造函数
     */
    private Configurator() {
        // Seeding false means the key always exists, so the unboxing cast in checkConfiguration
        // never meets null.
        ZENRIRIO_CONFIGS.put(ConfigKeys.CONFIG_READY, false);
        // HANDLER comes from Handler's no-argument constructor, which binds to the Looper of the
        // thread that first loads this class and throws on a thread that has none.
        ZENRIRIO_CONFIGS.put(ConfigKeys.HANDLER, HANDLER);
    }

    /**
     * 初始化
     */
    private static class Holder {
        /**
         * Created on the first getInstance call, so the constructor's seeding runs before any read
         * or write made through the instance.
         */
        private static final Configurator INSTANCE = new Configurator();
    }

    /**
     * 获取自身
     *
     * @return
     */
    static Configurator getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 开启配置
     */
    public void configure() {
        Logger.addLogAdapter(new AndroidLogAdapter());
        // This must come before the Utils and ToastUtils init calls. They read the context through
        // getConfiguration, which throws while CONFIG_READY is false. APPLICATION_CONTEXT must
        // already be stored by ZenriRio.init.
        ZENRIRIO_CONFIGS.put(ConfigKeys.CONFIG_READY, true);
        // 初始化工具类
        Utils.init((Application) ZenriRio.getApplicationContext());
        // Both tool inits cast the stored context to Application, so the context kept by
        // ZenriRio.init must be an Application or a ClassCastException is thrown here.
        ToastUtils.init((Application) ZenriRio.getApplicationContext());
    }

    /**
     * 获取详情的开关
     *
     * @param status
     * @return
     */
    public Configurator withGoActivityInfo(Boolean status) {
        // Each with* setter overwrites any earlier value under its key and returns the same
        // instance for chaining; storing null makes a later getConfiguration for that key throw.
        ZENRIRIO_CONFIGS.put(ConfigKeys.APP_GO_ACTIVITY_DELEGATE, status);
        return this;
    }

    /**
     * 返回的内容需要单独的处理
     *
     * @param status
     * @return
     */
    public Configurator withBackByCoudanPage(Boolean status) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.APP_BACK_BY_COUDAN_DELEGATE, status);
        return this;
    }

    /**
     * 消息的提醒方式
     *
     * @param status
     * @return
     */
    public Configurator withAppRemindPackage(Boolean status) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.APP_REMIND_PACKAGE, status);
        return this;
    }

    /**
     * 选择发货的提示
     *
     * @param status
     * @return
     */
    public Configurator withSelectSendGoodsWarn(Boolean status) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.SELECT_SEND_GOODS_WARN, status);
        return this;
    }

    /**
     * 多件发货的提示
     *
     * @param status
     * @return
     */
    public Configurator withSelectMultipleSendGoodsWarn(Boolean status) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.SELECT_MULTIPLE_SEND_GOODS_WARN, status);
        return this;
    }

    /**
     * API_HOST 请求全局 HOST
     *
     * @param host
     * @return
     */
    public Configurator withApiHost(String host) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.API_HOST, host);
        return this;
    }

    /**
     * WEB_HOST WEB 全局 HOST
     *
     * @param host
     * @return
     */
    public Configurator withWebHost(String host) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.WEB_HOST, host);
        return this;
    }

    /**
     * JAVASCRIPT_INTERFACE Webview JavascriptInterface 注册
     *
     * @param interfaceName
     * @return
     */

    public Configurator withJavascriptInterface(String interfaceName) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.JAVASCRIPT_INTERFACE, interfaceName);
        return this;
    }

    /**
     * INTERCEPTOR Interceptor.add to List
     *
     * @param interceptor
     * @return
     */

    public Configurator withInterceptor(Interceptor interceptor) {
        // The list keeps every interceptor in add order, duplicates included, and the map holds a
        // reference to this same list, so putting it again on each call only makes sure the key
        // exists after the first add.
        this.INTERCEPTORS.add(interceptor);
        ZENRIRIO_CONFIGS.put(ConfigKeys.INTERCEPTOR, INTERCEPTORS);
        return this;
    }

    /**
     * Web 调用原生交互事件管理器
     */
    public Configurator withWebEvent(String name, Event event) {
        // Web events go to EventManager's registry rather than the config map, so getConfiguration
        // cannot see them.
        EventManager.getInstance().addEvent(name, event);
        return this;
    }

    /**
     * LOADER_DELAYED 设置全局延迟加载
     *
     * @param delayed
     * @return
     */
    public Configurator withLoaderDelay(long delayed) {
        // The long is boxed to Long, so readers must ask for Long; asking for Integer throws
        // ClassCastException at the caller.
        ZENRIRIO_CONFIGS.put(ConfigKeys.LOADER_DELAYED, delayed);
        return this;
    }

    /**
     * WE_CHAT_APP_ID
     *
     * @param weChatAppId
     * @return
     */
    public Configurator withWeChatAppId(String weChatAppId) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.WE_CHAT_APP_ID, weChatAppId);
        return this;
    }

    /**
     * WE_CHAT_APP_SECRET
     *
     * @param weChatAppSecret
     * @return
     */
    public Configurator withWeChatAppSecret(String weChatAppSecret) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.WE_CHAT_APP_SECRET, weChatAppSecret);
        return this;
    }

    //*****************************************************
    //                * 支付部分
    //*****************************************************

    /**
     * Activity
     *
     * @param activity
     * @return
     */
    public Configurator withActivity(Activity activity) {
        // The payment values below are single global slots: each order's setters replace the
        // previous activity, number, id, source and URL.
        ZENRIRIO_CONFIGS.put(ConfigKeys.ACTIVITY, activity);
        return this;
    }

    /**
     * ORDER_NUMBER
     *
     * @param orderNumber
     * @return
     */
    public Configurator withOrderNumber(String orderNumber) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.ORDER_NUMBER, orderNumber);
        return this;
    }

    /**
     * ORDER_ID
     *
     * @param orderId
     * @return
     */
    public Configurator withOrderId(String orderId) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.ORDER_ID, orderId);
        return this;
    }

    /**
     * PAY_SOURCE
     *
     * @param paySource
     * @return
     */
    public Configurator withPaySource(String paySource) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.PAY_SOURCE, paySource);
        return this;
    }

    /**
     * PAY_CONFIRM_URL
     *
     * @param url
     * @return
     */
    public Configurator withPayConfirmUrl(String url) {
        ZENRIRIO_CONFIGS.put(ConfigKeys.PAY_CONFIRM_URL, url);
        return this;
    }

    private void checkConfiguration() {
        final boolean isReady = (boolean) ZENRIRIO_CONFIGS.get(ConfigKeys.CONFIG_READY);
        if (!isReady) {
            // Reached by every read through getConfiguration before configure has run, including
            // reads of the seeded HANDLER.
            throw new RuntimeException("Configuration is not ready, call configure");
        }
    }

    /**
     * Returns the live static map, not a copy, which lets ZenriRio.init write APPLICATION_CONTEXT
     * without the readiness check.
     */
    public HashMap<Object, Object> getZenriRioConfigs() {
        return ZENRIRIO_CONFIGS;
    }


    /**
     * The check and multi-send maps are also returned directly, with no readiness check and no
     * null handling.
     */
    public HashMap<String, Boolean> getCheckedConfigs() {
        return SHOP_CHECK_CONFIG;
    }


    public HashMap<String, String> getMultipleSendGoodsConfigs() {
        return SHOP_GOODS_MULTIPLE_SEND_CONFIG;
    }

    @SuppressWarnings("unchecked")
    final <T> T getConfiguration(Object key) {
        checkConfiguration();
        final Object value = ZENRIRIO_CONFIGS.get(key);
        if (value == null) {
            // The message names the key: an unset API_HOST gives "API_HOST IS NULL", and a key
            // mapped to null fails the same way.
            throw new NullPointerException(key.toString() + " IS NULL");
        }
        // The cast is unchecked, so a wrong T fails only at the caller's assignment; reading
        // APP_REMIND_PACKAGE as String throws ClassCastException there.
        return (T) ZENRIRIO_CONFIGS.get(key);
    }

}
