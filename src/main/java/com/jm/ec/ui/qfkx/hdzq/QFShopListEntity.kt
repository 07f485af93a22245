/*
 * Carries one activity-zone page: its product list, topic picture, background colour (white unless
 * set), is_filter flag and classification list, both lists empty by default.
 */
package com.jm.ec.ui.qfkx.hdzq

import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.purchase.bottom.FastPurchaseParentEntity

data class QFShopListEntity(var shopList: ArrayList<ShopDetailEntity> = arrayListOf(),
                            var topicPicture: String = "",
                            var backgroundColor: String = "#ffffff",
                            var is_filter: Int = 0,
                            var classifyList: ArrayList<FastPurchaseParentEntity> = arrayListOf())
