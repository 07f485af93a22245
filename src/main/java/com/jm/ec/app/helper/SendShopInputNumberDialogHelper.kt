/*
 * Shows a centered dialog where the user sets how many units of a gift item to choose, using minus
 * and plus buttons and a confirm button that checks a money limit. show builds the dialog window,
 * fills the field with number and opens the keyboard; all click handlers read and rewrite the same
 * EditText. On confirm, the total of selected gift money is recomputed by swapping this item's old
 * amount for the new one and compared with sendMoney. The typed text reaches numberSuccessEvent
 * only when the total fits.
 */
package com.jm.ec.app.helper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.ec.R
import com.jm.ec.ui.home.ShopDetailEntity
import org.jetbrains.anko.onClick

/**
 * 输入数量
 */
class SendShopInputNumberDialogHelper {

    companion object {

        fun show(
                context: Context,
                number: Int,
                startQuantity: Int,
                selectTotalMoney: Double,
                sendMoney: String,
                entity: ShopDetailEntity,
                numberSuccessEvent: (String) -> Unit
        ) {
            val dialog = TouchHideKeyBoardDialog(context)
            if (!dialog.isShowing)
                dialog.show()
            val window = dialog.window!!
            // The layout and window settings are applied to the window after show, so the
            // dialog_input_number_helper layout becomes the dialog's content.
            window.setContentView(R.layout.dialog_input_number_helper)
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            val wlp = window.attributes
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.CENTER)
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Assigning flags replaces every existing window flag with the dim flag alone, and
            // dimAmount 0.6 sets how dark the screen behind becomes.
            wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            wlp.dimAmount = 0.6f
            window.attributes = wlp
            val etNumber = window.findViewById<EditText>(R.id.et_number)
            etNumber?.setText(number.toString())
            // The cursor goes to the end of the text, for example after both digits of 12.
            etNumber.setSelection(number.toString().length)
            KeyboardUtils.showSoftInput(etNumber)
            //取消
            window.findViewById<View>(R.id.tv_cancel).onClick {
                dialog.dismiss()
            }
            //关闭
            window.findViewById<View>(R.id.iv_dismiss).onClick {
                dialog.dismiss()
            }
            //减
            window.findViewById<View>(R.id.tv_minus_number).onClick {
                if (TextUtils.isEmpty(etNumber?.text.toString())) return@onClick
                // When the value equals startQuantity, minus toasts and rewrites the same number
                // instead of decrementing.
                if (Integer.parseInt(etNumber?.text.toString()) == startQuantity) {
                    ToastUtils.showShort("不可以再减少了")
                    etNumber?.setText(startQuantity.toString())
                    etNumber.setSelection(startQuantity.toString().length)
                } else {
                    val number = Integer.parseInt(etNumber?.text.toString()) - 1
                    etNumber?.setText(number.toString())
                    etNumber.setSelection(number.toString().length)
                }
            }
            //加
            window.findViewById<TextView>(R.id.tv_add_number)?.onClick {
                if (TextUtils.isEmpty(etNumber?.text.toString())) return@onClick
                // Plus has no upper bound here; the money limit is checked only on confirm.
                val number = Integer.parseInt(etNumber?.text.toString()) + 1
                etNumber?.setText(number.toString())
                etNumber.setSelection(number.toString().length)
            }
            //确定
            window.findViewById<View>(R.id.tv_sure).onClick {
                if (TextUtils.isEmpty(etNumber?.text.toString().trim())) {
                    ToastUtils.showShort("请输入赠品数量")
                    return@onClick
                }
                // This first check rejects the entry when the selection already exceeds sendMoney
                // before this edit is counted.
                if (selectTotalMoney > sendMoney.toDouble()) {//选中的礼品金额大于可选金额
                    ToastUtils.showShort("所选赠品金额已超出可选金额,请重新选择")
                } else {
                    var selectMoney = selectTotalMoney
                    // The item's current amount, retail_price times its stored quantity, is taken
                    // out of the total so that the new quantity can replace it.
                    var subtract = entity.retail_price.toDouble() * entity.quantity
                    selectMoney = selectMoney.minus(subtract)
                    // For an unchecked item, only its old amount is removed and the typed quantity
                    // adds nothing.
                    if (entity.checked) {//如果勾选了
                        // Example: selectTotalMoney 50, sendMoney "60", retail_price 10, quantity
                        // 2, typed 3 gives 50 - 20 + 30 = 60, which is accepted; typed 4 gives 70,
                        // which is rejected.
                        val add = entity.retail_price.toDouble() * Integer.parseInt(etNumber?.text.toString())//要修改的
                        selectMoney = selectMoney.plus(add)
                        if (selectMoney > sendMoney.toDouble()) {
                            ToastUtils.showShort("所选赠品金额已超出可选金额,请重新选择")
                            return@onClick
                        }
                    }
                    // The callback receives the raw text, not a parsed number.
                    numberSuccessEvent(etNumber?.text.toString())
                    dialog.dismiss()
                }
            }
        }
    }

}
