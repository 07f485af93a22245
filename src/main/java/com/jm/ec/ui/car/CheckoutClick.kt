/*
 * Handles checkout through checks that each can return early, in order: a zero total, then an
 * optional send-goods warning, then a missing host entity. Only when every check passes does it
 * start ConfirmOrderDelegate with the selected identity list, discount total, tips flag and coupon
 * id.
 */
package com.jm.ec.ui.car

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.jm.core.app.ZenriRio
import com.jm.core.helper.LoginHelper
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.ec.R
import com.jm.ec.ui.car.confirm.ConfirmOrderDelegate

class CheckoutClick(private val host: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(it: View?) {
        // The total is compared as text, so only the exact string ¥0.00 counts as nothing
        // selected.
        if (host.mRootView.findViewById<TextView>(R.id.tv_total_price).text == "¥0.00") {
            ToastUtils.showShort("亲，请先选择商品进行结算哦~")
            return
        }
        // The scan runs only while the warning is on; SelectSendGoodsConfirm and
        // SelectSendGoodsWarnOff switch it off.
        if (ZenriRio.getSelectSendGoodsWarn()) {
            run {
                var i = 0
                val size: Int = host.purchaseCarAdapter.data.size
                while (i < size) {
                    val entity: PurchaseCarEntity =
                        host.purchaseCarAdapter.data[i]
                    if (entity.isSelected) {
                        run {
                            val entity: PurchaseCarEntity =
                                host.purchaseCarAdapter.data[i]
                            // For example, a selected item with total_money 100 and amount 100
                            // that has isSend set and an empty selectSendInfo shows the dialog and
                            // stops checkout.
                            if (entity.total_money.toDouble() >= entity.amount.toDouble()) {
                                if (entity.isSend) {
                                    if (LoginHelper.selectSendInfo().length == 0) {
                                        host.showSelectSendGoodsDialog()
                                        return
                                    }
                                }
                            }
                        }
                    }
                    i++
                }
            }
        }
        // Without an entity there is no discount data, so checkout does nothing.
        if (host.entity == null) return
        host.parentDelegate.parentDelegate.supportDelegate.start(
            ConfirmOrderDelegate.create(
                SaveStringArrayHelper.list2String(host.getSelectIdentityList()),
                host.entity?.discountTotal,
                host.entity!!.isTips,
                host.couponId
            )
        )
    }
}
