/*
 * Toggles the favourite flag on the delegate's detail info and uses Glide to load the matching
 * heart image into the collect icon.
 */
package com.jm.ec.ui.purchase.detail.qfkx

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.jm.ec.R

internal class FavToggleAction(
  private val delegate: QFKXShopDetailInfoDelegate
) : () -> Unit {

  override fun invoke() {
    delegate.detailInfo?.fav = !delegate.detailInfo!!.fav
    // The flag is read after it is flipped, so an item that was not a favourite now shows
    // img_like_1.
    if (delegate.detailInfo!!.fav) {
      Glide.with(delegate.requireContext())
        .load(R.drawable.img_like_1)
        .into(delegate.mRootView.findViewById<ImageView>(R.id.iv_collect))
    } else {
      Glide.with(delegate.requireContext())
        .load(R.drawable.img_like_0)
        .into(delegate.mRootView.findViewById<ImageView>(R.id.iv_collect))
    }
  }
}
