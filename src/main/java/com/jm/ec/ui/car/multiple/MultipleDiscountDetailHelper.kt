/*
 * Shows the cart price breakdown in a bottom-anchored dialog. It displays the original total,
 * couplePrice, coupleReduce, fullReduce, and the sum of those last three. Every amount is
 * formatted as "¥" with exactly two decimals.
 */
package com.jm.ec.ui.car.multiple

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.view.WindowManager
import android.widget.ImageView

import com.jm.ec.R

import java.text.DecimalFormat

import org.jetbrains.anko.onClick

class MultipleDiscountDetailHelper {

    companion object {

        /**
         * Each call builds and shows a new dialog; nothing is cached between calls.
         */
        fun show(context: Context, couplePrice: Double?, fullReduce: Double?, coupleReduce:Double?,originalTotalMoney:Double?) {
            val dialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            // show() runs before setContentView so that the custom layout replaces the content
            // AlertDialog creates when it is shown.
            if (!dialog.isShowing)
                dialog.show()
            var window = dialog.window
            window?.setContentView(R.layout.dialog_multiple_discount_detail_info)
            window?.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            window?.setGravity(Gravity.BOTTOM)
            var params = window?.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            params?.dimAmount = 0.5f
            // Assigning flags replaces any previous flags with FLAG_DIM_BEHIND alone, which makes
            // the 0.5 dimAmount take effect.
            params?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window?.attributes = params
            window?.findViewById<ImageView>(R.id.iv_cancel)?.onClick {
                dialog.cancel()
            }

            var df = DecimalFormat("0.00")

            window?.findViewById<TextView>(R.id.tv_1)?.text="¥"+df.format(originalTotalMoney)

            window?.findViewById<TextView>(R.id.tv_4)?.visibility = View.VISIBLE
            window?.findViewById<TextView>(R.id.tv_4)?.text="¥"+df.format(couplePrice)

            window?.findViewById<TextView>(R.id.tv_5)?.visibility = View.VISIBLE
            window?.findViewById<TextView>(R.id.tv_5)?.text="¥"+df.format(coupleReduce)

            window?.findViewById<TextView>(R.id.tv_7)?.visibility = View.VISIBLE
            window?.findViewById<TextView>(R.id.tv_7)?.text="¥"+df.format(fullReduce)

            window?.findViewById<TextView>(R.id.tv_6)?.visibility = View.VISIBLE
            // The sum is computed in Float and only when all three inputs are non-null. For
            // example, fullReduce 10, couplePrice 5.5 and coupleReduce 2 display "¥17.50".
            window?.findViewById<TextView>(R.id.tv_6)?.text=
                "¥"+df.format(if(couplePrice != null&&coupleReduce != null&& fullReduce != null){fullReduce.toFloat()+couplePrice.toFloat()+coupleReduce.toFloat()}else null)

        }
    }
}
