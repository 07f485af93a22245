/*
 * A single shared dialog callback that leaves the MaterialDialog it receives untouched.
 */
package com.jm.ec.ui.purchase.detail.qfkx

import com.afollestad.materialdialogs.MaterialDialog

internal object SaleRangeRemindDialogCallback : (MaterialDialog) -> Unit {

  override fun invoke(it: MaterialDialog) {
  }

}
