/*
 * Declares a subclass of JPush's JCommonService that adds no behavior.
 */
package com.jm.ec.app

import cn.jpush.android.service.JCommonService

class PushService: JCommonService()
