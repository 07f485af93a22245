/*
 * Shows and hides one shared progress dialog from either an AppCompatActivity or a
 * ZenriRioDelegate. Both show functions build a MaterialDialog with the progress layout only when
 * the shared dialog is absent or belongs to another activity. In that case they dismiss the old
 * one first; otherwise they just show the existing instance again. Both dismiss functions close
 * the dialog and clear the shared reference, so the next show builds a fresh one.
 */
package com.jm.ec.app.helper

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R

/**
 * One dialog is shared by every activity and delegate. Both show functions reuse it until a
 * dismiss clears it or a show comes from another activity.
 */
private var loadingDialog: MaterialDialog? = null

//加载圈
fun AppCompatActivity.showLoadingExt(message: String = "加载中...") {
    if (isFinishing) return
    // windowContext is the context the dialog was built with; when there is no dialog yet the left
    // side is null, so the first call always builds one.
    if (loadingDialog?.windowContext != this) {
        loadingDialog?.dismiss()
        loadingDialog = MaterialDialog(this)
                .cancelable(true)
                .cancelOnTouchOutside(false)
                .cornerRadius(12f)
                .customView(
                        R.layout.layout_custom_progress_dialog_view,
                        noVerticalPadding = true,
                        horizontalPadding = true,
                        scrollable = true,
                ).lifecycleOwner(this)
        loadingDialog?.getCustomView()?.findViewById<TextView>(R.id.loading_tips)?.text = message
    }

    loadingDialog?.show()
}

//加载圈
fun ZenriRioDelegate.showLoadingExt(message: String = "加载中...") {
    // Nothing is shown when the delegate has no activity or its activity is finishing.
    val activity: FragmentActivity = activity ?: return
    if (activity.isFinishing) return
    if (loadingDialog?.windowContext != activity) {
        loadingDialog?.dismiss()
        // The dialog takes the activity as its window context but the delegate as its lifecycle
        // owner.
        loadingDialog = MaterialDialog(activity)
                .cancelable(true)
                .cancelOnTouchOutside(false)
                .cornerRadius(12f)
                .customView(
                        R.layout.layout_custom_progress_dialog_view,
                        noVerticalPadding = true,
                        horizontalPadding = true,
                        scrollable = true,
                ).lifecycleOwner(this)
        loadingDialog?.getCustomView()?.findViewById<TextView>(R.id.loading_tips)?.text = message
    }
    loadingDialog?.show()
}

//关闭加载圈
fun Activity.dismissLoadingExt() {
    loadingDialog?.dismiss()
    loadingDialog = null
}

//关闭加载圈
fun ZenriRioDelegate.dismissLoadingExt() {
    loadingDialog?.dismiss()
    loadingDialog = null
}
