/*
 * Shows a bottom-anchored share panel with two share choices and a dismiss button, and reports the
 * chosen choice through ShareCallBack. The dialog is shown first and only then given its layout,
 * animation, gravity and size. Each share click calls the listener before it cancels the dialog.
 */
package com.jm.ec.app.helper

import android.content.Context
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jm.ec.R
import org.jetbrains.anko.onClick

class ShareDialogHelper {

    interface ShareCallBack {
        fun share(type: String)
    }

    companion object {

        fun show(context: Context, listener: ShareCallBack) {
            val dialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            // The layout is set on the window after show, so the views looked up below come from
            // dialog_share_types.
            if (!dialog.isShowing) dialog.show()
            val window: Window? = dialog.window
            window?.setContentView(R.layout.dialog_share_types)
            window?.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            window?.setGravity(Gravity.BOTTOM)
            val layoutParams = window!!.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Half-dims the screen behind the panel; the changed attributes apply only once they
            // are assigned back on the next line.
            layoutParams.dimAmount = 0.5f
            window.attributes = layoutParams

            val tv_dimisss = window.findViewById<TextView>(R.id.tv_dimisss)
            tv_dimisss.onClick { dialog.cancel() }

            val tv_share_wx = window.findViewById<TextView>(R.id.tv1)
            tv_share_wx.onClick {
                listener.share("weChat")
                dialog.cancel()
            }

            val tv_share_circle = window.findViewById<TextView>(R.id.tv2)
            tv_share_circle.onClick {
                listener.share("weCircle")
                dialog.cancel()
            }
        }
    }

}
