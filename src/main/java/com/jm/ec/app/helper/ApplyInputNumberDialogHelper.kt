/*
 * Builds a dimmed number-entry dialog that slides up from the bottom and wires its buttons. Minus
 * and plus step the EditText's value, while cancel and close dismiss the dialog. Confirm checks
 * the typed text before passing it as a string to numberSuccessEvent and then dismisses.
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
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.ec.R
import org.jetbrains.anko.onClick

/**
 * 售后申请：输入退货数量
 */
class ApplyInputNumberDialogHelper {

    companion object {

        /**
         * number is the starting text. The quantity stays between 1 and maxQuantity, as the
         * row's own minus and plus buttons keep it.
         */
        fun show(context: Context, number: Int, maxQuantity: Int, numberSuccessEvent: (String) -> Unit) {
            val dialog = TouchHideKeyBoardDialog(context)
            if (!dialog.isShowing)
                dialog.show()
            val window = dialog.window!!
            window.setContentView(R.layout.dialog_input_number_helper)
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            val wlp = window.attributes
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.CENTER)
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone, and
            // dimAmount 0.6 sets how dark the screen behind becomes.
            wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            wlp.dimAmount = 0.6f
            window.attributes = wlp
            val etNumber = window.findViewById<EditText>(R.id.et_number)
            // setNumber also moves the cursor to the end of the text, so typing continues after
            // the digits. The initial value, minus and plus all go through it.
            fun setNumber(value: Int) {
                etNumber.setText(value.toString())
                etNumber.setSelection(value.toString().length)
            }
            setNumber(number)
            KeyboardUtils.showSoftInput(etNumber)
            //取消
            window.findViewById<View>(R.id.tv_cancel).onClick { dialog.dismiss() }
            //关闭
            window.findViewById<View>(R.id.iv_dismiss).onClick { dialog.dismiss() }
            //减
            window.findViewById<View>(R.id.tv_minus_number).onClick {
                // An empty field makes minus do nothing. Otherwise, with 5 in the field minus
                // writes 4, and with 1 it shows the toast and writes 1 again.
                if (TextUtils.isEmpty(etNumber.text.toString())) return@onClick
                val current = etNumber.text.toString().toInt()
                if (current <= 1) {
                    ToastUtils.showShort("不可以再减少了")
                    setNumber(1)
                } else {
                    setNumber(current - 1)
                }
            }
            //加
            window.findViewById<View>(R.id.tv_add_number).onClick {
                if (TextUtils.isEmpty(etNumber.text.toString())) return@onClick
                val current = etNumber.text.toString().toInt()
                // At or above maxQuantity the field is reset to maxQuantity. For example, a typed
                // 12 with maxQuantity 10 becomes 10 on plus rather than 13.
                if (current >= maxQuantity) {
                    ToastUtils.showShort("最多可申请数量：$maxQuantity")
                    setNumber(maxQuantity)
                } else {
                    setNumber(current + 1)
                }
            }
            //确定
            window.findViewById<View>(R.id.tv_sure).onClick {
                // Empty text, or a value outside 1..maxQuantity, shows a toast and keeps the
                // dialog open. A valid value is passed on as its decimal string, so " 07 " becomes
                // "7".
                val text = etNumber.text.toString().trim()
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showShort("请输入申请数量")
                    return@onClick
                }
                val value = text.toInt()
                if (value < 1 || value > maxQuantity) {
                    ToastUtils.showShort("申请数量范围：1～$maxQuantity")
                    return@onClick
                }
                numberSuccessEvent(value.toString())
                dialog.dismiss()
            }
        }
    }
}
