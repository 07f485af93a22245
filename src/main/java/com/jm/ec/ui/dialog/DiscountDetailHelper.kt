/*
 * Shows a bottom dialog with a price breakdown from a PurchaseCarDiscountEntity. The dialog is
 * shown first, then its window gets the custom layout, full width, bottom gravity, a slide-up
 * animation and a dimmed background. Two totals are summed as floats and formatted to two
 * decimals, while three single amounts are shown as they are. With a null entity, both totals show
 * "¥0.00".
 */
package com.jm.ec.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.jm.ec.R
import com.jm.ec.ui.car.PurchaseCarDiscountEntity

import java.text.DecimalFormat

import org.jetbrains.anko.onClick

class DiscountDetailHelper{
    companion object {
        fun show(context: Context, priceEntity: PurchaseCarDiscountEntity?){
            val dialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            // show must come before setContentView, because the dialog's own setup on first show
            // would otherwise replace the layout set below.
            if (!dialog.isShowing){
                dialog.show()
            }
            val window: Window? = dialog.window
            window?.setContentView(R.layout.dialog_discount_detail_info)
            window?.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            window?.setGravity(Gravity.BOTTOM)
            val lp = window?.attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp?.dimAmount = 0.5f//背景不透明度
            // Assigning flags replaces every existing window flag with dim-behind alone.
            lp?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND//设置背景变暗
            // The changed attributes only take effect once they are written back to the window.
            window?.attributes = lp

            window?.findViewById<ImageView>(R.id.iv_cancel)?.onClick {
                dialog.cancel()
            }

            val mFormat = DecimalFormat("0.00")
            // Sums discountTotal and item, with a null item counted as 0. If discountTotal is null
            // the total is 0 whatever item is. For example, 5 and 2.5 give "¥7.50".
            window?.findViewById<TextView>(R.id.tv_1)?.text = "¥"+mFormat.format(if (priceEntity!=null){if (priceEntity.discountTotal!=null){priceEntity.discountTotal!!.toFloat() + (priceEntity.item?.toFloat() ?: 0f)}else 0f}else 0f)
            // These single amounts are inserted directly, without the two-decimal format.
            window?.findViewById<TextView>(R.id.tv_4)?.text = "¥${priceEntity?.item}"
            window?.findViewById<TextView>(R.id.tv_4)?.visibility = View.VISIBLE
            window?.findViewById<TextView>(R.id.tv_5)?.text = "¥${priceEntity?.coupon}"
            window?.findViewById<TextView>(R.id.tv_5)?.visibility = View.VISIBLE
            window?.findViewById<TextView>(R.id.tv_7)?.text = "¥${priceEntity?.discount}"
            window?.findViewById<TextView>(R.id.tv_7)?.visibility = View.VISIBLE
            // Sums coupon, item and discount, with a null item or discount counted as 0. A null
            // coupon makes the whole total 0. For example, 3, 2 and 1 give "¥6.00".
            window?.findViewById<TextView>(R.id.tv_6)?.text = "¥"+mFormat.format(if (priceEntity!=null){if (priceEntity.coupon!=null){priceEntity.coupon!!.toFloat() + (priceEntity.item?.toFloat() ?: 0f) + (priceEntity.discount?.toFloat() ?: 0f)}else 0f}else 0f)
            window?.findViewById<TextView>(R.id.tv_6)?.visibility = View.VISIBLE
        }
    }
}
