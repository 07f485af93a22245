package com.zenririo.yaohuida.wxapi;

import com.jm.core.wechat.templates.AppRegisterTemplate;

/**
 * @Description: 微信注册
 */
@SuppressWarnings("ALL")
public final class AppRegister extends AppRegisterTemplate {

}
