/*
 * Click handler that reads check_box from the host's root view and asks the host to apply the
 * opposite of its current checked state.
 */
package com.jm.ec.ui.car

import android.view.View
import android.widget.CheckBox
import com.jm.ec.R

class CheckBoxToggleClick(private val host: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(it: View?) {
        val checkBox = host.mRootView.findViewById<CheckBox>(R.id.check_box)
        host.updateCheckInfo(!checkBox.isChecked)
    }
}
