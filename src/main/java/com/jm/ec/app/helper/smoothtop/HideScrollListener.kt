/*
 * Lets a caller react to scroll direction through a hide callback and a show callback.
 */
package com.jm.ec.app.helper.smoothtop

interface HideScrollListener {
    /**
     * 上滑
     */
    fun onHide()
    /**
     * 下滑
     */
    fun onShow()
}
