/*
 * Clicking posts a BottomEvent carrying "ENTER_HOME_PAGE_DELEGATE" on the event bus scoped to the
 * delegate's activity.
 */
package com.jm.ec.ui.car

import android.view.View
import com.jm.core.helper.BottomEvent
import me.yokeyword.eventbusactivityscope.EventBusActivityScope

internal class EnterHomePageClickListener(private val delegate: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        EventBusActivityScope.getDefault(delegate.activity).post(BottomEvent("ENTER_HOME_PAGE_DELEGATE"))
    }
}
