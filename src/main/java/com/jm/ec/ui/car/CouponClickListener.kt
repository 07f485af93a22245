/*
 * Clicking opens the GatherShopHelper dialog for the delegate's entity; when it returns a coupon
 * id, the id is stored on the delegate and posted with the selected identities to fetch discount
 * info, which handleDiscountCarInfo then applies.
 */
package com.jm.ec.ui.car

import android.view.View
import com.jm.core.net.RestClient
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.ec.app.constant.JApi
import com.jm.ec.ui.dialog.GatherShopHelper

internal class CouponClickListener(private val delegate: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        GatherShopHelper.show(delegate, delegate.entity) {
            // Set before the request is built, which reads it back as my_coupon_id.
            delegate.couponId = it
            RestClient.builder()
                    .url(JApi.CAR_SHOP_DISCOUNT_INFO)
                    .params("ident", SaveStringArrayHelper.list2String(delegate.getSelectIdentityList()))
                    .params("my_coupon_id", delegate.couponId) // 选中的优惠券
                    .success {
                        delegate.handleDiscountCarInfo(it)
                    }.build().post()
        }
    }
}
