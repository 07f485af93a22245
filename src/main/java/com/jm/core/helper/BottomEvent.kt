package com.jm.core.helper

/**
 * 切换底部标签页，msg 为目标页（如 ENTER_HOME_PAGE_DELEGATE）
 */
class BottomEvent(val msg: String)
