package com.jm.core.helper

/**
 * 登录状态改变（登录或退出后发送）
 */
class LoginEvent
