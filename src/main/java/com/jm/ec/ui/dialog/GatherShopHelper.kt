/*
 * Shows a bottom sheet style dialog that summarises a cart discount entry and lets the user act on
 * its coupons. It first configures the window (layout, animation, size, dim), then fills the price
 * labels and coupon list from the entity. Each click handler either opens another screen through
 * the grandparent delegate's support delegate or passes a coupon id back through successEvent.
 * Every completed action then cancels the dialog.
 */
package com.jm.ec.ui.dialog

import android.app.AlertDialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.jm.ec.ui.car.PurchaseCarDiscountEntity
import com.jm.ec.ui.car.PurchaseRedPackageAdapter
import com.jm.ec.ui.car.ShopCarCouDanDelegate
import com.jm.ec.ui.personal.redpackage.gain.GainPackageDelegate


import org.jetbrains.anko.onClick

class GatherShopHelper {

    companion object {

        /**
         * 凑单弹框
         */
        fun show(delegate: ZenriRioDelegate, entity: PurchaseCarDiscountEntity?, successEvent: (Int) -> Unit) {
            // The dialog is shown before its window gets content and attributes, so the calls
            // below act on a window that already exists.
            val dialog = AlertDialog.Builder(delegate.requireContext(), R.style.shop_introduce_full_dialog).create()
            if (!dialog.isShowing) {
                dialog.show()
            }
            val window = dialog.window
            window?.setContentView(R.layout.dialog_gather_shop_detail_info)
            //设置窗口的内容页面
            window?.setWindowAnimations(R.style.anim_panel_up_from_bottom) //设置窗口弹出动画
            window?.setGravity(Gravity.BOTTOM) //设置窗口显示位置
            //获取dialog布局的宽高等属性
            val lp = window?.attributes
            lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Integer division runs first. For example, a height of 2001 gives 2001 / 4 = 500,
            // then 500 * 3 = 1500, so the remainder is dropped.
            lp?.height = ScreenUtils.getAppScreenHeight() / 4 * 3
            lp?.dimAmount = 0.5f
            window?.setAttributes(lp)
            window?.findViewById<ImageView>(R.id.iv_cancel)?.onClick {
                dialog.cancel()
            }

            val t1 = window?.findViewById<TextView>(R.id.t1)
            val t2 = window?.findViewById<TextView>(R.id.t2)
            val tvGainMore = window?.findViewById<TextView>(R.id.tv_gain_more) //领取更多优惠券
            val t3 = window?.findViewById<TextView>(R.id.t3)
            val t4 = window?.findViewById<TextView>(R.id.t4)
            val t5 = window?.findViewById<TextView>(R.id.t5)
            val t6 = window?.findViewById<TextView>(R.id.t6)
            // If the entity or its couponId is null, return@onClick leaves the lambda before
            // cancel(), so the dialog stays open.
            t6?.onClick {
                // Screens are started from two parent levels up, not from the given delegate.
                delegate.parentDelegate.parentDelegate.supportDelegate
                    .start(
                        ShopCarCouDanDelegate.create(entity?.couponId ?: return@onClick, "", "优惠券凑单")
                    )
                dialog.cancel()
            }
            val recycler = window?.findViewById<RecyclerView>(R.id.recycler_coupon)
            val adapter = PurchaseRedPackageAdapter(R.layout.item_red_package_order_list)
            if (recycler != null) {
                recycler.layoutManager = LinearLayoutManager(recycler.context)
                recycler.adapter = adapter
            }
            t1?.text = "¥${entity?.price}"
            t2?.text = "¥${entity?.couponPrice}"
            t3?.text = "商品金额小计¥${entity?.price},可优惠¥${entity?.couponPrice}"
            tvGainMore?.onClick {
                delegate.parentDelegate.parentDelegate.supportDelegate
                    .start(
                        GainPackageDelegate()
                    )
                dialog.cancel()
            }
            t4?.text = "¥${entity?.diff}"
            t5?.text = "¥${entity?.nextPrice}"
            // The adapter's data comes straight from couponList, so the casts in the click handler
            // assume every item is a Coupon.
            adapter.setNewData(entity?.couponList)
            // An unused coupon (is_used other than 1) opens the cou-dan screen with its coupon_id.
            // A used one hands its record id, not its coupon_id, to successEvent.
            adapter.setOnItemClickListener { _, _, position ->
                val couponId = (adapter.data[position] as PurchaseCarDiscountEntity.Coupon).coupon_id
                val id = (adapter.data[position] as PurchaseCarDiscountEntity.Coupon).id
                if ((adapter.data[position] as PurchaseCarDiscountEntity.Coupon).is_used != 1) {
                    delegate.parentDelegate.parentDelegate.supportDelegate
                        .start(ShopCarCouDanDelegate.create(couponId.toString(), "", "优惠券凑单"))
                    dialog.cancel()
                } else {
                    successEvent.invoke(id)
                    dialog.cancel()
                }
            }
        }
    }
}
