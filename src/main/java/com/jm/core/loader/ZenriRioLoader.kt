package com.jm.core.loader

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * The loading dialog shown while a request made with `loader(context)` runs: a spinner that the
 * user cannot dismiss. [stopLoading] closes every open one.
 */
object ZenriRioLoader {

    private val LOADERS = ArrayList<Dialog>()

    @JvmStatic
    fun showLoading(context: Context) {
        val dialog = Dialog(context)
        dialog.setContentView(ProgressBar(context))
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        LOADERS.add(dialog)
        dialog.show()
    }

    @JvmStatic
    fun stopLoading() {
        for (dialog in LOADERS) {
            if (dialog.isShowing) dialog.dismiss()
        }
        LOADERS.clear()
    }
}
