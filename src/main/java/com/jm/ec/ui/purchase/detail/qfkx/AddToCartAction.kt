/*
 * Stores the chosen batch codes on the delegate's detail info, then asks AddShopCarHelper to add
 * that item in the given quantity.
 */
package com.jm.ec.ui.purchase.detail.qfkx

import com.jm.ec.app.helper.AddShopCarHelper

internal class AddToCartAction(
  private val delegate: QFKXShopDetailInfoDelegate
) : (Int, String) -> Unit {

  override fun invoke(number: Int, batchCodes: String) {
    // This is set before the add call so that the detail info passed to the helper carries these
    // batch codes.
    delegate.detailInfo!!.batchCode = batchCodes
    AddShopCarHelper.add(
      delegate.requireContext(),
      delegate.launcherListener,
      delegate.detailInfo!!,
      number,
      AddedToCartCallback(delegate, number)
    )
  }

}
