package com.jm.ec.ui.personal.help

/**
 *  描述       “帮助中心”item实体
 */
data class AskForHelpEntity(var title: String = "", var url: String = "")
