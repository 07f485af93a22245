/*
 * Shows a centred, dimmed quantity-entry dialog for one product and reports the chosen amount
 * through numberSuccessEvent when the user confirms. A TextWatcher on the number field caps typed
 * values at the usable stock, when limitNumber is 0, and at limitNumber, when it is positive. The
 * minus and plus buttons step the value by isSeparate, or by 1 when it is 0. The confirm button
 * checks the minimum and rounds the result down to a multiple of isSeparate before calling back.
 * Every check reads the field's current text, so the buttons and the watcher work on the same
 * value.
 */
package com.jm.ec.app.helper

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.ec.R
import org.jetbrains.anko.onClick

class InputNumberDialogHelper {
    companion object {
        fun show(
            context: Context,
            number: Int,
            startQuantity: Int?,
            stock: Int?,
            limitNumber: Int?,
            isSeparate: Int?,
            numberSuccessEvent: ((String) -> Unit)
        ) {
            // The dialog is shown first, and its window's content, animation and layout are set
            // after that.
            val dialog = TouchHideKeyBoardDialog(context)
            if (!dialog.isShowing)
                dialog.show()
            val window = dialog.window
            window?.apply {
                setContentView(R.layout.dialog_input_number_helper)
                setWindowAnimations(R.style.anim_panel_up_from_bottom)
                // A transparent background lets the layout draw its own background.
                setBackgroundDrawable(ColorDrawable(0))
                setGravity(Gravity.CENTER)
            }
            val lp = window!!.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Plain assignment replaces any existing window flags with dim-behind alone, and
            // dimAmount 0.6 sets how dark the backdrop is.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            lp.dimAmount = 0.6f
            window.attributes = lp
            val etNumber = window.findViewById<EditText>(R.id.et_number)
            etNumber?.setText(number.toString())
            etNumber.setSelection(number.toString().length)
            // Any change, whether typed or made by the buttons, passes through here. Setting the
            // clamped text inside afterTextChanged runs the watcher again, and that pass stops
            // because the value now equals the cap.
            etNumber?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        // With stock 25 and isSeparate 10, the cap is 20, so typing 30 resets the
                        // field to 20 when limitNumber is 0.
                        if (s.toString().toInt() > trueStock(isSeparate, stock)) {
                            if (limitNumber == 0) {
                                var trueStock: Int?
                                if (isSeparate == 0) {
                                    trueStock = stock
                                } else {
                                    trueStock = stock!! - stock % isSeparate!!
                                }
                                ToastUtils.showShort("该商品的最大库存数量：" + trueStock)
                                etNumber.setText(trueStock.toString())
                                etNumber.setSelection(trueStock.toString().length)
                                return
                            }
                        }
                        // Only a positive limitNumber acts as a purchase limit; this check also
                        // runs when the stock check above did not return.
                        if (s.toString().toInt() > limitNumber!! && limitNumber > 0) {
                            ToastUtils.showShort("该商品存在限购，最大购买数量：" + limitNumber)
                            etNumber.setText(limitNumber.toString())
                            etNumber.setSelection(limitNumber.toString().length)
                            return
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            KeyboardUtils.showSoftInput(etNumber)
            val tvCancel = window.findViewById<View>(R.id.tv_cancel)
            tvCancel.onClick {
                dialog.dismiss()
            }
            val dismiss = window.findViewById<View>(R.id.iv_dismiss)
            dismiss.onClick {
                dialog.dismiss()
            }
            //减
            val tvMinusNumber = window.findViewById<View>(R.id.tv_minus_number)
            tvMinusNumber.onClick {
                if (TextUtils.isEmpty(etNumber?.text.toString())) {
                    return@onClick
                }
                var selectedPurchaseQuantity = etNumber?.text.toString().toInt()
                // The minimum is isSeparate when it is non-zero and startQuantity otherwise; at
                // that value the field is reset to it with a toast instead of being lowered.
                if (selectedPurchaseQuantity == if (isSeparate != 0) isSeparate else startQuantity) {
                    ToastUtils.showShort("最低购买数量为" + if (isSeparate != 0) isSeparate else startQuantity)
                    etNumber?.setText((if (isSeparate != 0) isSeparate else startQuantity).toString())
                    etNumber.setSelection((if (isSeparate != 0) isSeparate else startQuantity).toString().length)
                }else{
                    // With isSeparate 6, the value 20 becomes 14, and 10 becomes 4, which is then
                    // raised to 6. With isSeparate 0, the value 5 becomes 4.
                    selectedPurchaseQuantity -= if (isSeparate == 0) 1 else isSeparate!!
                    if (selectedPurchaseQuantity <= isSeparate!!) {
                        selectedPurchaseQuantity = isSeparate
                    }
                    etNumber?.setText(selectedPurchaseQuantity.toString())
                    etNumber.setSelection(selectedPurchaseQuantity.toString().length)
                }
            }

            //加
            val tvAddNumber = window.findViewById<TextView>(R.id.tv_add_number)
            tvAddNumber?.onClick {
                if (TextUtils.isEmpty(etNumber?.text.toString())) {
                    return@onClick
                }
                var selectedPurchaseQuantity = etNumber?.text.toString().toInt()
                // Usable stock is stock rounded down to a whole number of isSeparate units, the
                // same rule as in trueStock.
                var trueStock=if (isSeparate == 0)stock else stock!!-(stock%isSeparate!!)
                // The check uses >= so the value never steps past the stock cap when there is no
                // limit. For example, with a cap of 20, the value 20 is held at 20.
                if (selectedPurchaseQuantity >= trueStock!!) {
                    if (limitNumber == 0) {
                        ToastUtils.showShort("该商品的最大库存数量：" + trueStock)
                        etNumber.setText(trueStock.toString())
                        etNumber.setSelection(trueStock.toString().length)
                        return@onClick
                    }
                }
                // If the check above did not return, a positive limitNumber still caps the value
                // before the step is added.
                if (selectedPurchaseQuantity > limitNumber!! && limitNumber > 0) {
                    ToastUtils.showShort("该商品存在限购，最大购买数量：" + limitNumber)
                    etNumber.setText(limitNumber.toString())
                    return@onClick
                }
                selectedPurchaseQuantity += if (isSeparate == 0) 1 else isSeparate!!
                etNumber?.setText(selectedPurchaseQuantity.toString())
                etNumber.setSelection(selectedPurchaseQuantity.toString().length)
            }

            //确认
            val tvSure = window.findViewById<View>(R.id.tv_sure)
            tvSure.onClick {
                if (TextUtils.isEmpty(etNumber?.text.toString().trim())) {
                    ToastUtils.showShort("请输入购买数量")
                } else {
                    // When isSeparate is 0, the minimum is startQuantity; otherwise it is
                    // isSeparate.
                    if (isSeparate == 0) {
                        //散件
                        if (etNumber?.text.toString().toInt() < startQuantity!!) {
                            ToastUtils.showShort("最低购买数量为" + startQuantity)
                            return@onClick
                        }
                    }
                    if (isSeparate != 0) {
                        //中包装限制
                        if (etNumber?.text.toString().toInt() < isSeparate!!) {
                            ToastUtils.showShort("最低购买数量为" + isSeparate)
                            return@onClick
                        }
                    }
                    // The confirmed amount is rounded down to a multiple of isSeparate, so an
                    // entry of 27 with isSeparate 10 reports 20 and shows that amount in a long
                    // toast.
                    if (isSeparate != 0) {
                        //中包装限制
                        ToastUtils.showLong("中包装限制，加入购物车数量：" + (etNumber?.text.toString().toInt() - etNumber?.text.toString().toInt() % isSeparate!!))
                        numberSuccessEvent((etNumber?.text.toString().toInt() - etNumber?.text.toString().toInt() % isSeparate!!).toString())
                    } else {
                        numberSuccessEvent(etNumber?.text.toString())
                    }
                    // The dialog closes only after a successful callback; a failed check returns
                    // early and leaves it open.
                    dialog.dismiss()
                }
            }
        }

        /**
         * With isSeparate 0, it returns stock unchanged. Otherwise it returns stock minus the
         * remainder, so stock 25 with isSeparate 10 gives 20.
         */
        internal fun trueStock(isSeparate: Int?, stock: Int?): Int {
            return if (isSeparate == 0) {
                stock!!
            } else {
                stock!! - stock % isSeparate!!
            }
        }
    }
}
