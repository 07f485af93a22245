/*
 * After an add succeeds, shows a toast, raises the added count and shows the new count on the cart
 * button.
 */
package com.jm.ec.ui.purchase.detail.qfkx

import android.widget.TextView

import com.jm.ec.R
import com.jm.ui.util.ToastHelper

internal class AddedToCartCallback(
  private val delegate: QFKXShopDetailInfoDelegate,
  private val number: Int
) : () -> Unit {

  override fun invoke() {
    ToastHelper.showAddOk(delegate.proxyActivity.applicationContext)
    // For example, already "3" with number 2 becomes "5"; if already is null, the result is the
    // string "null".
    delegate.detailInfo?.already = delegate.detailInfo?.already?.toInt()?.plus(number).toString()
    delegate.mRootView.findViewById<TextView>(R.id.tv_add_to_shop_car).text =
      "加入采购车(${delegate.detailInfo?.already})"
  }

}
