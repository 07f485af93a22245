/*
 * A popup that slides down from the top and lists network price entries in a vertical list.
 * Tapping a row passes the row's position to the registered listener and then closes the popup.
 * The caller gives it data through setNewData, sets a listener with setOnItemClickListener, and
 * then shows it. The adapter is created along with the popup object, and the RecyclerView is
 * attached to it in onViewCreated.
 */
package com.jm.ec.ui.qfkx.home.cpml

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

class NetworkPricePopUp(context: Context) : BasePopupWindow(context) {

    /**
     * Each row reads "province(network type)￥price". For example, province "A", type "4G" and
     * price 9.9 give "A(4G)￥9.9". Kotlin prints a null field, or a null item, as the text "null".
     */
    private var networkAdapter: BaseQuickAdapter<ProductSummaryNetworkMo, BaseViewHolder>? =object : BaseQuickAdapter<ProductSummaryNetworkMo, BaseViewHolder>(R.layout.item_search_select_manufacture_list) {
        override fun convert(helper: BaseViewHolder?, item: ProductSummaryNetworkMo?) {
            helper?.setText(R.id.tv_search_text, "${item?.province_name}(${item?.network_type})￥${item?.price}")
        }
    }

    var listener: OnItemClickListener? = null

    init {
        contentView = createPopupById(R.layout.pop_network_price)

    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        contentView.findViewById<RecyclerView>(R.id.recycler_specification).run {

            adapter = networkAdapter
            layoutManager = LinearLayoutManager(context)

            // The listener is looked up when the tap happens, so a listener set after the view is
            // created still gets the call. The position is the index into the list most recently
            // passed to setNewData.
            networkAdapter?.setOnItemClickListener { adapter, view, position ->
                listener?.onClick(position)
                // The popup closes only after the listener has been told.
                dismiss()
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
    }

    fun setNewData(list: List<ProductSummaryNetworkMo>) {
        networkAdapter?.setNewData(list)
    }

    /**
     * It slides in from the top edge, and the dismiss animation slides it back up.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP)
            .toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP)
            .toDismiss()
    }

}
