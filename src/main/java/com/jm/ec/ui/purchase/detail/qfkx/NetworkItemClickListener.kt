/*
 * Stores the tapped popup row as the delegate's selected network index, then has the delegate
 * refresh its selected network.
 */
package com.jm.ec.ui.purchase.detail.qfkx

import com.jm.ec.ui.qfkx.home.cpml.NetworkPricePopUp

class NetworkItemClickListener(
  private val delegate: QFKXShopDetailInfoDelegate
) : NetworkPricePopUp.OnItemClickListener {

  override fun onClick(position: Int) {
    delegate.selectedNetworkIndex = position
    delegate.updateSelectedNetwork()
  }

}
