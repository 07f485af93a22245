/*
 * Shows a bottom-anchored, dimmed dialog with the intro text and two choices, and reports the pick
 * through clickEvent. layout_1 reports 1 and layout_2 reports 0, and each then cancels the dialog.
 * layout_3 only cancels, without calling clickEvent.
 */
package com.jm.ec.ui.car

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.jm.ec.R

import org.jetbrains.anko.onClick

class SelectGiftsOrNotDialog {
    companion object{
        fun show(context: Context, intro:String?, clickEvent: ((Int) -> Unit)) {
            val dialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            // A freshly created dialog is never showing yet, so this always shows it. The content
            // is set after show because AlertDialog installs its own content when it is first
            // shown.
            if (!dialog.isShowing) {
                dialog.show()
            }
            val window = dialog.window
            window?.setContentView(R.layout.dialog_gifts_select)
            if (window != null) {
                window.setWindowAnimations(R.style.anim_panel_up_from_bottom)
                window.setGravity(Gravity.BOTTOM)
            }
            val params = window?.attributes
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params?.dimAmount = 0.5f
            // The flags are assigned rather than ORed, so this replaces any other window flags;
            // with dimAmount 0.5 the screen behind is half dimmed.
            params?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window?.attributes = params

            window?.findViewById<LinearLayout>(R.id.layout_3)?.onClick { dialog.cancel() }

            // A null intro sets null text, which TextView displays as empty.
            window?.findViewById<TextView>(R.id.tv_text_1)?.text = intro

            window?.findViewById<LinearLayout>(R.id.layout_1)?.onClick {
                clickEvent.invoke(1)
                dialog.cancel()
            }
            window?.findViewById<LinearLayout>(R.id.layout_2)?.onClick {
                clickEvent.invoke(0)
                dialog.cancel()
            }
        }
    }
}
