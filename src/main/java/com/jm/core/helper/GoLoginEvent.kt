package com.jm.core.helper

/**
 * 跳转到登录页
 */
class GoLoginEvent
