/*
 * Static facade over the Configurator singleton. init stores the application context and returns
 * the configurator for chaining. The typed getters below each delegate to getConfiguration, so
 * they throw until configure has run or when their key was never set.
 */
package com.jm.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public final class ZenriRio {

    /**
     * 在 application 进行全局的配置
     *
     * @param context
     * @return
     */
    public static Configurator init(Context context) {
        // This goes through getConfigurations, which skips the readiness check, so the put works
        // before configure; only the application context is kept, not the context passed in.
        getConfigurations().put(ConfigKeys.APPLICATION_CONTEXT, context.getApplicationContext());
        return Configurator.getInstance();
    }

    /**
     * 全局唯一配置类
     *
     * @return
     */
    public static Configurator getConfigurator() {
        return Configurator.getInstance();
    }


    /**
     * 获取全局配置信息
     *
     * @return
     */
    public static HashMap<Object, Object> getConfigurations() {
        // The returned map is the live shared one, so writes here change what every getter sees.
        return getConfigurator().getZenriRioConfigs();
    }

    /**
     * 获取商品打勾配置
     *
     * @return
     */
    public static HashMap<String, Boolean> getCheckConfig() {
        return getConfigurator().getCheckedConfigs();
    }

    /**
     * getMultipleSendGoodsConfig
     *
     * @return
     */
    public static HashMap<String, String> getMultipleSendGoodsConfig() {
        return getConfigurator().getMultipleSendGoodsConfigs();
    }

    /**
     * 获取单个配置信息
     *
     * @param key
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfiguration(Object key) {
        return getConfigurator().getConfiguration(key);
    }

    /**
     * 获取 Handler
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Handler getHandler() {
        // HANDLER is seeded at construction, yet this still throws before configure because of the
        // readiness check.
        return getConfiguration(ConfigKeys.HANDLER);
    }

    /**
     * 获取上下文
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Context getApplicationContext() {
        return getConfiguration(ConfigKeys.APPLICATION_CONTEXT);
    }

    /**
     * 获取 ACTIVITY
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Activity getActivity() {
        // Returns whichever activity the last withActivity call stored.
        return getConfiguration(ConfigKeys.ACTIVITY);
    }

    /**
     * 获取 API HOST
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    public static String getApiHost() {
        return getConfiguration(ConfigKeys.API_HOST);
    }

    /**
     * 获取跳转的开关
     *
     * @return
     */
    public static Boolean getActivityDelegateInfo() {
        // These Boolean flags have no default: if the matching with* setter was never called, the
        // read throws NullPointerException instead of returning false.
        return getConfiguration(ConfigKeys.APP_GO_ACTIVITY_DELEGATE);
    }

    /**
     * 预留参数
     *
     * @return
     */
    public static Boolean getBackCoudanStatus() {
        return getConfiguration(ConfigKeys.APP_BACK_BY_COUDAN_DELEGATE);
    }

    /**
     * 消息提醒部分
     *
     * @return
     */
    public static Boolean getAppRemindPackage() {
        return getConfiguration(ConfigKeys.APP_REMIND_PACKAGE);
    }

    /**
     * 获取选择发货的提示
     *
     * @return
     */
    public static Boolean getSelectSendGoodsWarn() {
        return getConfiguration(ConfigKeys.SELECT_SEND_GOODS_WARN);
    }

    /**
     * 获取多件发货的提示
     *
     * @return
     */
    public static Boolean getSelectMultipleSendGoodsWarn() {
        return getConfiguration(ConfigKeys.SELECT_MULTIPLE_SEND_GOODS_WARN);
    }

}
