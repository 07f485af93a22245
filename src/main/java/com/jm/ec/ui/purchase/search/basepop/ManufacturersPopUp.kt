/*
 * Shows a list of strings in a popup that slides down from the top and back up when closed, and
 * hands the tapped string to a caller-set callback before closing. The adapter is built in the
 * initializer and attached to the RecyclerView in onViewCreated. setNewData replaces its rows, and
 * the callback is read at tap time, so it can be set before or after showing.
 */
package com.jm.ec.ui.purchase.search.basepop

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class ManufacturersPopUp(context: Context): BasePopupWindow(context) {
    var listener: OnItemClickListener? = null
    private var manufacturersAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null

    interface OnItemClickListener {
        fun onClick(name: String)
    }

    init {
        manufacturersAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_select_manufacture_list) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.setText(R.id.tv_search_text, item)
            }
        }
        // This runs after the adapter is assigned because the popup library calls onViewCreated
        // when the content view is set, and that method attaches the adapter.
        setContentView(createPopupById(R.layout.base_pop_up_manufacturers))
    }
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this@ManufacturersPopUp.listener = listener
    }
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val recyclerManufacturers: RecyclerView = contentView.findViewById(R.id.recycler_manufacturers)
        recyclerManufacturers.adapter = manufacturersAdapter
        recyclerManufacturers.layoutManager = LinearLayoutManager(recyclerManufacturers.context)
        // The position indexes the adapter's current data, so tapping the third row passes list[2]
        // from the last setNewData call. The callback fires before dismiss starts the closing
        // animation.
        manufacturersAdapter?.setOnItemClickListener { adapter, view, position ->
            val name = manufacturersAdapter?.data?.get(position) as String
            listener?.onClick(name)
            dismiss()
        }
    }

    fun setNewData(list: ArrayList<String>) {
        manufacturersAdapter?.setNewData(list)
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP).toDismiss()
    }
}
