/*
 * Builds and shows a centered, dimmed alert dialog that displays the entity's poster, loaded with
 * Glide and rounded, under a cancel button. The dialog is shown first and only then given its
 * layout, gravity, animation and dim settings. Tapping the poster runs the caller's callback and
 * then cancels, and every dismissal runs the dismiss callback.
 */
package com.jm.ec.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.jm.ec.ui.home.LiveZhiboEntity
import org.jetbrains.anko.onClick

class ShowActivityDialog {
    companion object {
        fun show(
            delegate: ZenriRioDelegate,
            liveEntity: LiveZhiboEntity,
            goNextOperationEvent: () -> Unit,
            dialogDismissEvent: () -> Unit = {}
        ) {
            val activityDialog = AlertDialog.Builder(delegate.requireContext()).create()
            if (!activityDialog.isShowing) {
                // show() comes before setContentView because an AlertDialog installs its own
                // content the first time it is shown, which would replace a layout set earlier.
                activityDialog.show()
            }
            val window = activityDialog.window!!
            window.setContentView(R.layout.dialog_show_activity)
            window.setGravity(Gravity.CENTER)
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Plain assignment replaces every existing window flag, leaving only the dim flag.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            lp.dimAmount = 0.5f
            window.attributes = lp

            window.findViewById<ImageView>(R.id.iv_cancel).onClick {
                activityDialog.cancel()
            }
            val iv_image = window.findViewById<ImageView>(R.id.iv_image)

            iv_image.apply {
                // The height is four thirds of the image width, in integer pixels: a 1080 px
                // screen at density 3 gives (1080 - 210) * 4 / 3 = 1160.
                layoutParams.height =
                    (ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(70f)) * 4 / 3
            }
            Glide.with(delegate)
                .load(liveEntity.poster)
                .apply(RequestOptions().transform(RoundedCorners(12)))
                .into(iv_image)

            iv_image.onClick {
                // The callback runs before cancel, so its work happens before the dismiss listener
                // fires.
                goNextOperationEvent()
                activityDialog.cancel()
            }

            // This runs for the cancel button, for a poster tap and for any other way the dialog
            // closes.
            activityDialog.setOnDismissListener {
                dialogDismissEvent()
            }
        }
    }
}
