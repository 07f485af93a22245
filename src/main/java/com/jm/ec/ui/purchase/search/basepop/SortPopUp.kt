/*
 * Offers two sort choices in a popup that slides in from the top. Tapping either choice forwards
 * the tap to the listener registered for it and then closes the popup. Listeners sit in fields
 * that are read only at click time, so they can be registered before or after showing. If no
 * listener is set, a tap just closes the popup.
 */
package com.jm.ec.ui.purchase.search.basepop

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.jm.ec.R
import org.jetbrains.anko.onClick
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class SortPopUp(context: Context): BasePopupWindow(context) {
    var sortAll: TextView? = null
    var sortNew: TextView? = null
    private var allClickEvent: View.OnClickListener? = null
    private var newClickEvent: View.OnClickListener? = null

    init {
        setContentView(createPopupById(R.layout.base_pop_up_sort))
    }
    fun setAllShopClickListener(listener: View.OnClickListener) {
        allClickEvent = listener
    }
    fun setNewShopClickListener(listener: View.OnClickListener) {
        newClickEvent = listener
    }
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        sortAll = contentView.findViewById(R.id.tv_sort_all)
        sortNew = contentView.findViewById(R.id.tv_sort_new)
        // The tapped view is passed unchanged to the stored listener, and the popup closes whether
        // or not a listener was set.
        sortAll?.onClick {
            allClickEvent?.onClick(it)
            dismiss()
        }
        sortNew?.onClick {
            newClickEvent?.onClick(it)
            dismiss()
        }
    }
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP).toDismiss()
    }
}
