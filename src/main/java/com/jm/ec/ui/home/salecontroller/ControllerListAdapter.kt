/*
 * Lists ControllerShopEntity groups, each with a title and a nested three-column grid run by a
 * ControllerChildListAdapter. Child adapters are cached by data position in childAdapterMap, so
 * rebinding a row reuses its adapter, and setNewData clears that cache. updateChildItem changes
 * one goods entry's already count and refreshes that cell. Clicks on inner cells go out through
 * the two listener interfaces together with the row index.
 */
package com.jm.ec.ui.home.salecontroller

import android.util.SparseArray

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import com.jm.ec.ui.home.ControllerShopEntity
import com.jm.ec.ui.home.ShopDetailEntity

class ControllerListAdapter(layoutResId: Int) : BaseQuickAdapter<ControllerShopEntity, BaseViewHolder>(layoutResId) {
    var listener: SelectOnClickListener? = null
    fun setOnSelectClickListener(listener: SelectOnClickListener) {
        this.listener = listener
    }

    var itemListener: SelectOnItemChildClickListener? = null

    interface SelectOnItemChildClickListener {
        fun onItemChildClick(data: ShopDetailEntity, outerPosition: Int, childPosition: Int)
    }

    interface SelectOnClickListener {
        fun onItemClick(shopId: Int, batchCode: String?)
    }

    /**
     * Keyed by the index in data, not the adapter position; convert subtracts the header count
     * before it uses the key.
     */
    private val childAdapterMap: SparseArray<ControllerChildListAdapter> = SparseArray()

    fun setOnSelectItemChildClickListener(listener: SelectOnItemChildClickListener) {
        this.itemListener = listener
    }

    /**
     * Clearing first stops new rows from reusing adapters that still hold the old goods lists.
     */
    override fun setNewData(data: MutableList<ControllerShopEntity>?) {
        childAdapterMap.clear()
        super.setNewData(data)
    }

    /**
     * outerPosition must be a valid index into data; a childPosition past the goods list is
     * ignored. If that row's adapter has not been created yet, only the data changes, and the next
     * bind shows it.
     */
    fun updateChildItem(outerPosition: Int, childPosition: Int , newAlready:String) {
        val outData: ControllerShopEntity = data[outerPosition]
        if (childPosition < outData.goods.size) {
            val childData: ShopDetailEntity = outData.goods[childPosition]
            childData.already = newAlready

            val childAdapter: ControllerChildListAdapter? = childAdapterMap.get(outerPosition)
            childAdapter?.notifyItemChanged(childPosition)

        }
    }

    override fun convert(helper: BaseViewHolder, item: ControllerShopEntity) {
        helper.setText(R.id.tv_title , item.title)
        val recycleChild: RecyclerView = helper.getView(R.id.recycler_child)
        val headCount = this.headerLayoutCount
        // With one header, adapterPosition 3 gives position 2, the same index updateChildItem
        // uses.
        val position = helper.adapterPosition - headCount
        var childAdapter: ControllerChildListAdapter? = childAdapterMap.get(position)
        // The first bind for a position builds the grid, and turning off change animations stops
        // notifyItemChanged from fading the cell.
        if (childAdapter == null) {
            childAdapter = ControllerChildListAdapter(
                    R.layout.item_controller_child_detail_list ,
                    item.goods
            )
            childAdapterMap.put(position , childAdapter)
            recycleChild.layoutManager = GridLayoutManager(mContext , 3)
            recycleChild.adapter = childAdapter
            recycleChild.setHasFixedSize(true)
            val animation: SimpleItemAnimator? = recycleChild.getItemAnimator() as? SimpleItemAnimator?

            animation?.supportsChangeAnimations = false
            childAdapter.bindToRecyclerView(recycleChild)
        } else if (recycleChild.adapter !== childAdapter) {
            if (recycleChild.layoutManager == null) {
                recycleChild.layoutManager = GridLayoutManager(mContext , 3)
            }
            recycleChild.adapter = childAdapter
        }
        // Reassigned on every bind, so the lambda captures this row's current position.
        childAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, childPosition ->
            val childData = childAdapter!!.data[childPosition]
            itemListener?.onItemChildClick(childData, position, childPosition)
        }
        // Here position is the index inside the child grid, not the outer row; only the item's id
        // and batchCode are passed on.
        childAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item: ShopDetailEntity = childAdapter!!.data[position]
            listener?.onItemClick(item.id, item.batchCode)
        }
        // These two clicks go to this outer adapter's own onItemChildClickListener.
        helper.addOnClickListener(R.id.tv_go_detail)
        helper.addOnClickListener(R.id.iv_arrow)
    }
}
