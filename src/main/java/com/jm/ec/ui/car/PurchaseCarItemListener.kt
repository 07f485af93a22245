/*
 * Handles item events from the cart adapter for PurchaseCarBottomDelegate. Selection, quantity
 * changes and gift changes all end by calling fetchPurchaseCarInfo to reload the cart; quantity
 * paths first send the new number through ModifyShopNumberHelper. Item clicks open a detail page
 * on the grandparent delegate's support delegate, choosing the QFKX page when LoginHelper.isQFKX()
 * is true. A long press confirms and deletes one item.
 */
package com.jm.ec.ui.car

import android.graphics.Color
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.InputNumberDialogHelper
import com.jm.ec.app.helper.ModifyShopNumberHelper
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate

/**
 * 采购车商品点击监听
 */
class PurchaseCarItemListener(private val delegate: PurchaseCarBottomDelegate) :
        PurchaseCarAdapter.SelectOnClickListener {
    // 选择单个商品
    override fun select(position: Int) {
        // Refreshes the bottom count from the selection list; mRootView must be non-null here or
        // the !! throws.
        delegate.mRootView!!.findViewById<TextView>(R.id.tv_bottom_select_number).text = "已选择${delegate.getSelectIdentityList().size}件"
        delegate.fetchPurchaseCarInfo()
    }

    // 增加商品数量
    override fun addNumber(number: Int, identity: String?, forId: Int?) {
        // Add and minus take the same path: number is the already changed quantity, sent as a
        // string, and the cart reloads only in the success callback.
        ModifyShopNumberHelper.modify(identity, number.toString(), forId) {
            delegate.fetchPurchaseCarInfo()
        }
    }

    // 减少商品数量
    override fun minusNumber(number: Int, identity: String?, forId: Int?) {
        ModifyShopNumberHelper.modify(identity, number.toString(), forId) {
            delegate.fetchPurchaseCarInfo()
        }
    }

    // 输入商品数量
    override fun inputNumber(number: Int, startQuantity: Int?, identity: String?, forId: Int?, stock: Int?, limitNumber: Int?, isSeparate: Int?) {
        // The dialog receives the current number, start quantity, stock, limit and isSeparate;
        // only the value it hands back is sent to the server.
        InputNumberDialogHelper.show(delegate.requireContext(), number, startQuantity, stock, limitNumber, isSeparate) { trueNumber ->
            ModifyShopNumberHelper.modify(identity, trueNumber, forId) {
                delegate.fetchPurchaseCarInfo()
            }
        }
    }

    /**
     * 点击商品跳转商品详情
     */
    override fun onItemClick(shopId: Int, batchCode: String) {
        // The QFKX detail page also takes the batch code; the other page takes only the shop id.
        if (LoginHelper.isQFKX())
            delegate.parentDelegate.parentDelegate.supportDelegate.start(QFKXShopDetailInfoDelegate.create(shopId, batchCode))
        else
            delegate.parentDelegate.parentDelegate.supportDelegate.start(ShopDetailInfoDelegate.create(shopId))
    }

    /**
     * 长按商品删除商品
     */
    override fun onLongItemClick(identity: String?) {
        delegate.proxyActivity?.let { activity ->
            MaterialDialog(activity).cancelable(false).lifecycleOwner(delegate).show {
                cornerRadius(8.0f)
                title(text = "温馨提示")
                message(text = "确定删除选中商品吗?")
                negativeButton(text = "取消")
                positiveButton(text = "确定") {
                    // Unlike the bulk delete, which passes the joined selection with mode "2",
                    // this passes one identity with mode "1".
                    delegate.deleteInfoWithIdentityList(identity, "1")
                }
                getActionButton(WhichButton.POSITIVE).updateTextColor((Color.parseColor("#3aaefc")))
                getActionButton(WhichButton.NEGATIVE).updateTextColor((Color.parseColor("#3aaefc")))
            }
        }
    }

    /**
     * 点击列表商品跳转商品详情
     */
    override fun onSendListItemClick(shopId: Int) {
        if (LoginHelper.isQFKX())
            // Send-list items carry no batch code, so the QFKX page gets an empty one.
            delegate.parentDelegate.parentDelegate.supportDelegate.start(QFKXShopDetailInfoDelegate.create(shopId, ""))
        else
            delegate.parentDelegate.parentDelegate.supportDelegate.start(ShopDetailInfoDelegate.create(shopId))
    }

    override fun changeGifts(identity: String, intro: String) {
        // The chosen gifts value is posted for this one identity with type "ident", behind a
        // loading indicator, and the cart reloads on success.
        SelectGiftsOrNotDialog.show(delegate.requireContext(), intro) { gifts ->
            RestClient.builder()
                    .url(JApi.SHOP_CAR_CHANGE_SEND_GOODS)
                    .params("ident", identity)
                    .params("gifts", gifts)
                    .params("type", "ident")
                    .loader(delegate.requireContext())
                    .success {
                        delegate.fetchPurchaseCarInfo()
                    }.build().post()
        }
    }
}
