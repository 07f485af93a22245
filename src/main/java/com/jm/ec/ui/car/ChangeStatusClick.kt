/*
 * Click handler that passes the current text of the tv_car_manager label to
 * host.changeStatusWithText and ignores the clicked view.
 */
package com.jm.ec.ui.car

import android.view.View
import android.widget.TextView
import com.jm.ec.R

class ChangeStatusClick(private val host: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(it: View?) {
        host.changeStatusWithText(host.mRootView.findViewById<TextView>(R.id.tv_car_manager).text.toString())
    }
}
