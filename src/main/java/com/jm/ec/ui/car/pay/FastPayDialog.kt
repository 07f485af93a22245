/*
 * Shows a bottom-anchored payment-method picker and reports the chosen method to the caller as one
 * of the string codes below. show builds and displays the dialog, then sets its layout and window
 * attributes, wires each option row to call the callback and cancel the dialog, and shows or hides
 * two optional rows. One of those rows depends on the showDaiFuView flag and the other on
 * LoginHelper.isArrears().
 */
package com.jm.ec.ui.car.pay

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.helper.LoginHelper
import com.jm.ec.R
import org.jetbrains.anko.onClick

class FastPayDialog {
    companion object {

        const val PAY_WECHAT = "wx"

        const val PAY_ALI = "ali"

        const val PAY_PUBLIC = "transfer"

        /**
         * Sent only by the layout_5 row, and only when LoginHelper.isArrears() returns 2.
         */
        const val PAY_ARREARS_FOR_OTHER = "arrearsHelp"

        const val PAY_WECHAT_FOR_OTHER = "wxHelp"

        /**
         * Each handling row calls clickEvent before cancelling, so the caller receives the code
         * while the dialog is still open.
         */
        fun show(context: Context,showDaiFuView:Boolean, clickEvent: (payType: String) -> Unit) {
            val dialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            if (!dialog.isShowing) {
                // The dialog is shown before its window content is set, so the content view set
                // below replaces what AlertDialog installs on show.
                dialog.show()
            }
            val window = dialog.window
            window?.setContentView(R.layout.dialog_fast_pay_select)
            window?.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            window?.setGravity(Gravity.BOTTOM);
            //设置dialog宽高及背景变暗
            val lp = window?.let { it.getAttributes() }
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp?.dimAmount = 0.5f
            // Assigning flags replaces any existing window flags with FLAG_DIM_BEHIND alone, which
            // lets dimAmount take effect.
            lp?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window?.setAttributes(lp);
            window?.findViewById<ImageView?>(R.id.iv_cancel)?.onClick {
                dialog.cancel()
            }
            //设置挂账
            var layout_5 = window?.findViewById<LinearLayout?>(R.id.layout_5)
            window?.findViewById<LinearLayout?>(R.id.layout_1)?.onClick {
                clickEvent(PAY_WECHAT)
                dialog.cancel()
            }
            window?.findViewById<LinearLayout?>(R.id.layout_2)?.onClick {
                clickEvent(PAY_ALI)
                dialog.cancel()
            }
            window?.findViewById<LinearLayout?>(R.id.layout_3)?.onClick {
                clickEvent(PAY_PUBLIC)
                dialog.cancel()
            }
            // When false, layout_44 is hidden and never gets a click handler.
            if (showDaiFuView) {
                window?.findViewById<LinearLayout?>(R.id.layout_44)?.visibility = View.VISIBLE
                window?.findViewById<LinearLayout?>(R.id.layout_44)?.onClick {
                    clickEvent(PAY_WECHAT_FOR_OTHER)
                    dialog.cancel()
                }
            } else {
                window?.findViewById<LinearLayout?>(R.id.layout_44)?.visibility = View.GONE
            }

            // For 1 the row only shows a toast and leaves the dialog open. Any value other than 0,
            // 1 or 2 leaves layout_5 with its layout's visibility and no click handler.
            when (LoginHelper.isArrears()) {
                0 -> {
                    //未设置
                    layout_5?.visibility = View.GONE
                }
                1 -> {
                    //已设置未开通
                    layout_5?.visibility = View.VISIBLE
                    window?.findViewById<TextView?>(R.id.tv_zhangqi_text)?.setText("欠款支付-开通请联系业务员")
                    layout_5?.setBackgroundResource(R.drawable.background_fast_pay_6)
                    layout_5?.onClick {
                        ToastUtils.showShort("欠款支付-开通请联系业务员")
                    }
                }
                2 -> {
                    //已设置已开通
                    layout_5?.visibility = View.VISIBLE
                    window?.findViewById<TextView?>(R.id.tv_zhangqi_text)?.setText("欠款支付")
                    layout_5?.setBackgroundResource(R.drawable.background_fast_pay_5)
                    layout_5?.onClick {
                        clickEvent(PAY_ARREARS_FOR_OTHER)
                        dialog.cancel()
                    }
                }
            }
        }
    }
}
