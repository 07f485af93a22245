/*
 * Deletes every selected cart item after confirmation. With nothing selected it only shows a
 * toast. Otherwise a non-cancelable dialog tied to the delegate's lifecycle asks first, and its
 * positive button passes the joined identity list to deleteInfoWithIdentityList with mode "2".
 */
package com.jm.ec.ui.car

import android.graphics.Color
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.utils.SaveStringArrayHelper

internal class DeleteSelectedClickListener(private val delegate: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        if (delegate.getSelectIdentityList().size == 0) {
            ToastUtils.showShort("请先选择商品")
            return
        }

        // When proxyActivity is null no dialog is built, so the click does nothing.
        delegate.proxyActivity?.let { activity ->
            MaterialDialog(activity).cancelable(false).lifecycleOwner(delegate).show {
                cornerRadius(8.0f)
                title(text = "温馨提示")
                message(text = "确定删除选中商品吗?")
                negativeButton(text = "取消")
                positiveButton(text = "确定") {
                    delegate.deleteInfoWithIdentityList(SaveStringArrayHelper.list2String(delegate.getSelectIdentityList()), "2")
                }
                // Both buttons get the same accent colour, set inside show once the buttons exist.
                getActionButton(WhichButton.POSITIVE).updateTextColor((Color.parseColor("#3aaefc")))
                getActionButton(WhichButton.NEGATIVE).updateTextColor((Color.parseColor("#3aaefc")))
            }
        }
    }
}
