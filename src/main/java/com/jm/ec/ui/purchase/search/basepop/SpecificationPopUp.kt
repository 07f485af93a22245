/*
 * Lists specification strings in a popup that slides down from the top, passes the tapped one to a
 * callback and then closes. Its rows reuse the manufacturer list's item layout. The adapter is
 * created in the initializer and bound to the RecyclerView in onViewCreated. setNewData swaps the
 * shown rows, and the callback is looked up when a row is tapped.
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

class SpecificationPopUp(context: Context): BasePopupWindow(context)  {
    var listener: OnItemClickListener? = null
    private var specificationAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null

    interface OnItemClickListener {
        fun onClick(name: String)
    }

    init {
        specificationAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_select_manufacture_list) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.setText(R.id.tv_search_text, item)
            }
        }
        // The adapter must already exist here, because setting the content view leads to
        // onViewCreated, which binds the adapter and its click handler. If the adapter were still
        // null, both steps would be silently skipped.
        setContentView(createPopupById(R.layout.base_pop_up_specification))
    }
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this@SpecificationPopUp.listener = listener
    }
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val recyclerSpecification: RecyclerView = contentView.findViewById(R.id.recycler_specification)
        recyclerSpecification.adapter = specificationAdapter
        recyclerSpecification.layoutManager = LinearLayoutManager(recyclerSpecification.context)
        // The tapped position is looked up in the adapter's current data, so row 0 yields the
        // first string of the latest list. The listener is notified before the popup dismisses
        // itself.
        specificationAdapter?.setOnItemClickListener { adapter, view, position ->
            val name = specificationAdapter?.data?.get(position) as String
            listener?.onClick(name)
            dismiss()
        }
    }
    fun setNewData(list: ArrayList<String>) {
        specificationAdapter?.setNewData(list)
    }
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP).toDismiss()
    }
}
