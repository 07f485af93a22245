/*
 * Shows a bottom-anchored dialog for one advance-sale item, where the user steps a quantity before
 * adding the item to the cart. show builds and displays the dialog, puts in a custom layout and
 * fills it from the entity. It then wires the minus, add and confirm clicks, which read and
 * rewrite the quantity field. The quantity moves in steps of entity.number_package. The confirmed
 * number goes back to the caller through addShopCarEvent before the dialog is cancelled.
 */
package com.jm.ec.ui.qfkx.advance

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.home.AdvanceShopDetailEntity

import org.jetbrains.anko.onClick

class AdvShopIntroduceHelper {

    companion object {

        fun show(context: Context, entity: AdvanceShopDetailEntity, addShopCarEvent: (num: Int) -> Unit) {
            // The dialog is shown before its window content is set, so the custom layout is
            // applied after the dialog's own setup on show.
            val mRootDialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            if (!mRootDialog.isShowing) {
                mRootDialog.show()
            }
            val mDialogWindow = mRootDialog.window
            mDialogWindow?.let {
                mDialogWindow.setContentView(R.layout.dialog_shop_introduce_info_adv)
                mDialogWindow.setWindowAnimations(R.style.anim_panel_up_from_bottom)
                mDialogWindow.setGravity(Gravity.BOTTOM)//此处可以设置dialog显示的位置
            }

            val dialogParams = mDialogWindow?.attributes
            dialogParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            dialogParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialogParams?.dimAmount = 0.5f//调节灰色背景透明度[0-1]
            // Assigning flags replaces any existing flags with only dim-behind, which makes the
            // dimAmount above take effect.
            dialogParams?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            mDialogWindow?.attributes = dialogParams

            mDialogWindow?.let {
                val cancel = mDialogWindow.findViewById<ImageView>(R.id.iv_cancel)
                // The close icon cancels the dialog without calling addShopCarEvent.
                cancel?.onClick {
                    mRootDialog.cancel()
                }
            }

            val minus = mDialogWindow?.findViewById<TextView>(R.id.tv_minus)
            val add = mDialogWindow?.findViewById<TextView>(R.id.tv_add)
            val addToShopCar = mDialogWindow?.findViewById<TextView>(R.id.tv_add_to_shop_car)
            val number = mDialogWindow?.findViewById<TextView>(R.id.et_number)
            val shopPic = mDialogWindow?.findViewById<ImageView>(R.id.iv_shop_pic)
            val shopName = mDialogWindow?.findViewById<TextView>(R.id.tv_shop_name)
            val specification = mDialogWindow?.findViewById<TextView>(R.id.tv_specification)
            val currentPrice = mDialogWindow?.findViewById<TextView>(R.id.tv_current_price)
            val maker = mDialogWindow?.findViewById<TextView>(R.id.tv_maker)
            val time = mDialogWindow?.findViewById<TextView>(R.id.tv_time)

            maker?.text = entity.produce_unit
            shopName?.text = entity.general_name
            specification?.text = entity.norms
            time?.text = "优于" + entity.last_date
            // The quantity starts at one package size, which is also the lowest value that minus
            // allows.
            number?.text = entity.number_package.toString()
            currentPrice?.text = "¥" + entity.price
            currentPrice?.setDINTypeface()

            if (entity.image_list.size == 0) {
                Glide.with(context).load(R.drawable.ic_no_goods).into(shopPic!!)
            } else {
                Glide.with(context).load(entity.image_list[0]).into(shopPic!!)
            }
            minus?.onClick {
                if (TextUtils.isEmpty(number?.text.toString())) {
                    return@onClick
                }
                // Minus stops at one package: with number_package 10, text 20 becomes 10, and a
                // further tap at 10 only shows a toast.
                if (number?.text.toString().toInt() <= entity.number_package) {
                    ToastUtils.showShort("不可以再减少了")
                    return@onClick
                }
                val i = (number?.text.toString().toInt() - entity.number_package)
                number?.text = i.toString()
            }

            add?.onClick {
                if (TextUtils.isEmpty(number?.text.toString())) {
                    return@onClick
                }
                // Add has no upper bound; with number_package 10, a quantity of 30 becomes 40.
                val i = (number?.text.toString().toInt() + entity.number_package)
                number?.text = i.toString()
            }

            addToShopCar?.onClick {
                // Empty text blocks the callback and prompts for a quantity; otherwise the parsed
                // value is passed on before the dialog closes.
                if (TextUtils.isEmpty(number?.text.toString())) {
                    ToastUtils.showShort("请输入购买数量")
                    return@onClick
                }
                addShopCarEvent(number?.text.toString().toInt())
                mRootDialog.cancel()
            }
        }
    }
}
