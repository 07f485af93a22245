/*
 * A single shared banner callback that takes old banner data and an int and does nothing.
 */
package com.jm.ec.ui.purchase.detail.qfkx

import com.jm.ec.app.helper.BaseBannerData

internal object UpdateUiBannerAction : (BaseBannerData, Int) -> Unit {

  override fun invoke(old: BaseBannerData, new: Int) {
  }

}
