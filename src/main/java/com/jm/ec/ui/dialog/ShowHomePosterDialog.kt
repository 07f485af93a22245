/*
 * Shows the same kind of centered, dimmed poster dialog from an image URL, but keeps at most one
 * instance in a companion field shared by all callers. A call made while that dialog is visible
 * returns without doing anything. Each dialog is tied to the delegate's lifecycle, so it is
 * dismissed on ON_DESTROY, and its dismiss callback is detached first so it does not fire during
 * teardown. The cancel button, the image tap and the dismiss listener all act through the shared
 * field, not a local reference.
 */
package com.jm.ec.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import org.jetbrains.anko.onClick

class ShowHomePosterDialog {
    companion object {
        /**
         * Holds the most recent dialog. It is cleared on destroy only if it still points at that
         * same dialog.
         */
        private var showActivityDialog: Dialog? = null
        fun show(
            delegate: ZenriRioDelegate,
            imageUrl: String,
            goNextOperationEvent: () -> Unit,
            dialogDismissEvent: () -> Unit = {}
        ) {
            // Only a visible dialog blocks the call. A stored dialog that has already been
            // dismissed is simply replaced.
            if (showActivityDialog?.isShowing == true) {
                return
            }
            showActivityDialog = AlertDialog.Builder(delegate.requireContext()).create()
            val dialog = showActivityDialog!!
            delegate.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        // A later call may already have stored a newer dialog here, and that one
                        // must not be cleared.
                        if (showActivityDialog === dialog) {
                            showActivityDialog = null
                        }
                        // Removing the listener first means dismiss() here does not call
                        // dialogDismissEvent while the owner is being destroyed.
                        dialog.setOnDismissListener(null)
                        dialog.dismiss()
                    }
                }
            })
            // The dialog must be shown before setContentView, or the AlertDialog's own content
            // would replace the layout.
            if (!showActivityDialog!!.isShowing) {
                showActivityDialog!!.show()
            }
            val window = showActivityDialog!!.window!!
            window.setContentView(R.layout.dialog_show_activity)
            window.setGravity(Gravity.CENTER)
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            lp.dimAmount = 0.5f
            window.attributes = lp

            window.findViewById<ImageView>(R.id.iv_cancel).onClick {
                // This cancels whichever dialog the field holds when the button is clicked.
                showActivityDialog?.cancel()
            }
            val iv_image = window.findViewById<ImageView>(R.id.iv_image)

            iv_image.apply {
                // The height is the screen width minus 135 dp: a 1080 px screen at density 3 gives
                // 1080 - 405 = 675 px.
                layoutParams.height =
                    ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(135f)
            }
            Glide.with(delegate)
                .load(imageUrl)
                .apply(RequestOptions().transform(RoundedCorners(12)))
                .into(iv_image)

            iv_image.onClick {
                goNextOperationEvent()
                // The callback runs before cancel, so its work comes before dialogDismissEvent.
                showActivityDialog?.cancel()
            }

            showActivityDialog?.setOnDismissListener {
                dialogDismissEvent()
            }
        }
    }
}
