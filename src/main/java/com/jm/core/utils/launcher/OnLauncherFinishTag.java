package com.jm.core.utils.launcher;

/**
 * 步骤标识
 */
public enum OnLauncherFinishTag {
    //已签订隐私协议
    SIGNED,
    //未签订隐私协议
    NOT_SIGNED,
    //启动条件已准备完毕
    COMPLETE_INFO,
    //允许初始化第三方SDK
    ALLOW_INIT_THIRD_SDK
}
