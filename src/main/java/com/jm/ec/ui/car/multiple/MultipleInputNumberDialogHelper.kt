/*
 * Shows a centered dialog that slides up, where the user sets a purchase quantity; it opens
 * pre-filled with the current number and raises the soft keyboard. The minus and plus buttons
 * change the value by one, and a text watcher pulls typed values above stock back down to stock.
 * The confirm button turns away empty input or values below startQuantity, then passes the text to
 * numberSuccessEvent and closes. All handlers share one EditText and read its text again on each
 * click, so a value set by one handler is what the next one sees.
 */
package com.jm.ec.ui.car.multiple

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.ec.R
import com.jm.ec.app.helper.TouchHideKeyBoardDialog
import org.jetbrains.anko.onClick

/**
 * Des    拼单
 */
class MultipleInputNumberDialogHelper {
    companion object {
        /**
         * number: 商品数量
         * startQuantity 商品的起订数量
         * stock       商品的库存数量
         */
        fun show(
            context: Context,
            number: Int,
            startQuantity: Int?,
            stock: Int?,
            numberSuccessEvent: (String) -> Unit
        ) {
            // The dialog is shown first, and only then does its window get the layout, so the
            // views looked up below come from that content.
            val dialog = TouchHideKeyBoardDialog(context)
            if (!dialog.isShowing) {
                dialog.show()
            }
            val window = dialog.window
            window?.let {
                it.setContentView(R.layout.dialog_input_number_helper)
                it.setWindowAnimations(R.style.anim_panel_up_from_bottom)            //添加动画
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                it.setGravity(Gravity.CENTER);
            }
            // The window fills the full width, its height wraps the content, and the screen behind
            // is dimmed by 0.6. Assigning flags replaces any existing window flags rather than
            // adding to them.
            val lp = window!!.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;        //设置宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;        //设置高度
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.6f;
            window.attributes = lp
            val etNumber = window.findViewById<EditText>(R.id.et_number)
            etNumber?.setText(number.toString())
            // This puts the cursor at the end of the text, for example after the 2 in "12".
            etNumber.setSelection(number.toString().length)
            etNumber?.addTextChangedListener(object : TextWatcher {
                // A typed value above stock resets the field to stock: with stock 50, typing 80
                // shows a toast and sets "50". That setText call fires this watcher again, but the
                // new value equals stock, so the check stops there.
                override fun afterTextChanged(s: Editable?) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        val shopNumber = s.toString().toInt()
                        if (shopNumber > stock!!) {
                            ToastUtils.showShort("该商品的最大库存数量：$stock")
                            etNumber.setText(stock.toString())
                            etNumber.setSelection(stock.toString().length)
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

            })
            KeyboardUtils.showSoftInput(etNumber)
            val tvCancel = window.findViewById<TextView>(R.id.tv_cancel)
            tvCancel.onClick {
                dialog.dismiss()
            }
            val ivDismiss = window.findViewById<ImageView>(R.id.iv_dismiss)
            ivDismiss.onClick {
                dialog.dismiss()
            }
            val tvMinusNumber = window.findViewById<TextView>(R.id.tv_minus_number)
            tvMinusNumber.onClick {
                if (TextUtils.isEmpty(etNumber?.text.toString())) {
                    return@onClick
                }
                val shopNumber = etNumber?.text.toString().toInt()
                // At exactly startQuantity the value stays put and a toast is shown. Otherwise it
                // drops by one: with startQuantity 3, a value of 5 becomes 4.
                if (startQuantity != null && shopNumber == startQuantity) {
                    ToastUtils.showShort("最低购买数量为" + startQuantity)
                    etNumber?.setText(startQuantity.toString())
                    etNumber.setSelection(startQuantity.toString().length)
                } else {
                    val minus = (etNumber?.text.toString().toInt() - 1)
                    etNumber?.setText(minus.toString())
                    etNumber.setSelection(minus.toString().length)
                }
            }
            val tvAddNumber = window.findViewById<TextView>(R.id.tv_add_number)
            tvAddNumber?.onClick {
                if (TextUtils.isEmpty(etNumber?.text.toString())) {
                    return@onClick
                }
                var number = etNumber?.text.toString().toInt()
                // Because the check is >=, a value at stock stays where it is. Below stock it goes
                // up by one, so 7 becomes 8.
                if (number >= stock!!) {
                    ToastUtils.showShort("该商品的最大库存数量：$stock")
                    etNumber.setText(stock.toString())
                    etNumber.setSelection(stock.toString().length)
                } else {
                    number++
                    etNumber?.setText(number.toString())
                    etNumber.setSelection(number.toString().length)
                }
            }
            val tvSure = window.findViewById<TextView>(R.id.tv_sure)
            tvSure.onClick {
                // Empty or whitespace-only text only shows a prompt. The upper bound is not
                // checked here, because the watcher and the plus button already keep the value at
                // or below stock.
                if (TextUtils.isEmpty(etNumber?.text.toString().trim())) {
                    ToastUtils.showShort("请输入购买数量")
                    return@onClick
                }
                val Number = etNumber?.text.toString().toInt()
                // With startQuantity 10, an entry of 6 shows a toast and leaves the dialog open,
                // while an entry of 10 passes.
                if (Number < startQuantity!!) {
                        ToastUtils.showShort("最低购买数量为" + startQuantity)
                    return@onClick
                }
                // The callback receives the field's raw text rather than the parsed Int.
                numberSuccessEvent(etNumber?.text.toString())
                dialog.dismiss()
            }
        }

    }
}
