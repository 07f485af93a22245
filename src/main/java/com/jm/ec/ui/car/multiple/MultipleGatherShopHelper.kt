/*
 * Shows a bottom-anchored dialog listing the coupons of one coupon group, with the group's price
 * and reduction at the top. It takes up three quarters of the screen. Each exit path closes the
 * dialog after acting. The actions are the close icon, the make-up-order link (t6), the gain-more
 * link and a tap on a coupon row. The make-up-order link and the gain-more link push a new
 * delegate through the caller's grandparent delegate. A coupon row tap either opens the
 * make-up-order screen or reports the coupon's id back through successEvent.
 */
package com.jm.ec.ui.car.multiple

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
import com.jm.ec.ui.car.ShopCarCouDanDelegate
import com.jm.ec.ui.personal.redpackage.gain.GainPackageDelegate

import org.jetbrains.anko.onClick

class MultipleGatherShopHelper {
    companion object {
        fun show(
            delegate: ZenriRioDelegate,
            entity: MultipleCarEntity.CouponArrayEntity?,
            successEvent: (id: Int) -> Unit
        ) {
            // The builder's result is only created here; the window content is replaced after
            // show().
            val dialog = AlertDialog.Builder(
                delegate.requireContext(),
                R.style.shop_introduce_full_dialog
            ).create()
            // The custom layout is installed on the window after show(), so every findViewById
            // below searches dialog_gather_shop_detail_info rather than the default alert layout.
            if (!dialog.isShowing) dialog.show()
            val dialogWindow = dialog.window
            dialogWindow?.setContentView(R.layout.dialog_gather_shop_detail_info)
            dialogWindow?.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            dialogWindow?.setGravity(Gravity.BOTTOM)
            val params = dialogWindow?.attributes
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Integer division runs before the multiply, so the remainder is dropped. A 2001 px
            // screen gives 2001 / 4 = 500, then × 3 = 1500 px.
            params?.height = ScreenUtils.getAppScreenHeight() / 4 * 3
            params?.dimAmount = 0.5f
            dialogWindow?.attributes = params
            dialogWindow?.findViewById<ImageView>(R.id.iv_cancel)?.onClick {
                dialog.cancel()
            }
            val t1 = dialogWindow?.findViewById<TextView>(R.id.t1)
            val t2 = dialogWindow?.findViewById<TextView>(R.id.t2)
            val tvGainMore = dialogWindow?.findViewById<TextView>(R.id.tv_gain_more)
            val t3 = dialogWindow?.findViewById<TextView>(R.id.t3)
            val t4 = dialogWindow?.findViewById<TextView>(R.id.t4)
            val t5 = dialogWindow?.findViewById<TextView>(R.id.t5)
            val t6 = dialogWindow?.findViewById<TextView>(R.id.t6)
            t6?.onClick {
                // With no coupon group there is no couponId to pass, so the tap does nothing and
                // the dialog stays open.
                if (entity == null) return@onClick
                // The start goes through the grandparent delegate's support delegate, so the
                // caller must sit at least two delegate levels deep.
                delegate.parentDelegate.parentDelegate.supportDelegate.start(
                    ShopCarCouDanDelegate.create(
                        entity.couponId.toString(),
                        "",
                        "优惠券凑单"
                    )
                )
                dialog.cancel()
            }
            val couponRecycler =
                dialogWindow?.findViewById<RecyclerView>(R.id.recycler_coupon)
            val adapter =
                MulPurchaseRedPackageAdapter(R.layout.item_red_package_order_list)
            couponRecycler?.layoutManager = LinearLayoutManager(couponRecycler?.context)
            couponRecycler?.adapter = adapter
            // A null entity makes these templates render the text "null" after the currency sign.
            t1?.text = "¥${entity?.price}"
            t2?.text = "¥${entity?.reduce}"
            t3?.text = "商品金额小计¥${entity?.price},可优惠¥${entity?.reduce}元"
            tvGainMore?.onClick {
                delegate.parentDelegate.parentDelegate.supportDelegate.start(GainPackageDelegate())
                dialog.cancel()
            }
            adapter.setNewData(entity?.list)
            // Every row is cast to CouponEntity, so the adapter's data must hold only that type.
            // is_used decides the outcome. Any value other than 1 opens the make-up-order screen
            // for coupon_id. A value of 1 hands the row's id, not coupon_id, to successEvent. For
            // example, a row with id 7, coupon_id 42 and is_used 1 calls successEvent(7).
            adapter.setOnItemClickListener { _, _, idx ->
                val id =
                    (adapter.data[idx] as MultipleCarEntity.CouponArrayEntity.CouponEntity).id
                val couponId =
                    (adapter.data[idx] as MultipleCarEntity.CouponArrayEntity.CouponEntity).coupon_id
                val isUsed =
                    (adapter.data[idx] as MultipleCarEntity.CouponArrayEntity.CouponEntity).is_used
                if (isUsed != 1) {
                    delegate.parentDelegate.parentDelegate.supportDelegate.start(
                        ShopCarCouDanDelegate.create(
                            couponId.toString(),
                            "",
                            "优惠券凑单"
                        )
                    )
                    dialog.cancel()
                } else {
                    successEvent.invoke(id)
                    dialog.cancel()
                }
            }
        }
    }
}
