/*
 * Single-method callback interface; implementers put their reaction in onTimer.
 */
package com.jm.core.utils.timer

interface ITimerListener {
    fun onTimer()
}
