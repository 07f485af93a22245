/*
 * Renders a list of home-page blocks in one of three layouts, picked by each entity's type. Types
 * 1 and 2 show one or two images. Type 3 shows a main image plus a nested three-column grid of
 * products driven by NewControllerChildListAdapter. Child adapters are cached per data position,
 * so updateChildItem can change one product's added count and refresh only that cell. setNewData
 * drops the cache before new data arrives. Clicks inside the grid are passed to the two listener
 * interfaces together with the outer and child positions.
 */
package com.jm.ec.ui.home.salecontroller

import android.util.SparseArray
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import com.jm.ec.ui.home.ControllerShopEntity
import com.jm.ec.ui.home.ShopDetailEntity

class NewControllerListAdapter(
    @LayoutRes layoutResId: Int
) : BaseQuickAdapter<ControllerShopEntity, BaseViewHolder>(layoutResId) {

    /**
     * Keys are data positions, not adapter positions, so header rows do not shift them. Only
     * type-3 rows get an entry.
     */
    private val childAdapterMap = SparseArray<NewControllerChildListAdapter>()
    /**
     * The listener fields are public vars and can also be set through the setter methods below.
     */
    var listener: SelectOnClickListener? = null
    var itemListener: SelectOnItemChildClickListener? = null


    // 设置监听器
    fun setOnSelectClickListener(listener: SelectOnClickListener) {
        this.listener = listener
    }

    fun setOnSelectItemChildClickListener(listener: SelectOnItemChildClickListener) {
        this.itemListener = listener
    }

    /**
     * Clearing first prevents a row at a reused position from keeping a child adapter that still
     * shows the previous data's goods list.
     */
    override fun setNewData(data: MutableList<ControllerShopEntity>?) {
        // 清除子适配器缓存
        childAdapterMap.clear()
        super.setNewData(data)
    }

    /**
     * outerPosition must be a valid index into data, or the lookup throws. The cell is redrawn
     * only if that row already has a cached child adapter. Otherwise the new value appears on the
     * row's next bind.
     */
    fun updateChildItem(outerPosition: Int, childPosition: Int, newAlready: String) {
        val entity = data[outerPosition]
        // The cached child adapter was built with entity.goods as its data, so changing the entity
        // and notifying that one position refreshes the matching cell.
        if (childPosition < entity.goods.size) {
            // 直接更新子项数据
            entity.goods[childPosition].already = newAlready
            // 通知子项刷新
            childAdapterMap.get(outerPosition)?.notifyItemChanged(childPosition)
        }
    }

    override fun convert(holder: BaseViewHolder, item: ControllerShopEntity) {
        // Any type other than 1, 2 or 3 leaves the holder's views as they were.
        when (item.type) {
            1 -> bindType1(holder, item)
            2 -> bindType2(holder, item)
            3 -> bindType3(holder, item)
        }
    }

    /**
     * Each bind method shows its own container and hides the other two, because one item layout
     * holds all three variants.
     */
    private fun bindType1(holder: BaseViewHolder, item: ControllerShopEntity) {

        // 设置布局可见性
        holder.setGone(R.id.layout_type_1, true)
        holder.setGone(R.id.layout_type_2, false)
        holder.setGone(R.id.layout_type_3, false)
        // 加载单张图片
        Glide.with(mContext)
            .load(item.item.getOrNull(0)?.image)
            .placeholder(R.drawable.ps_image_placeholder)
            .into(holder.getView<ImageView>(R.id.iv_image_only_1))
        // getOrNull keeps an empty item list from throwing. Image clicks are reported through
        // BaseQuickAdapter's item-child click listener.
        holder.addOnClickListener(R.id.iv_image_only_1)


    }

    private fun bindType2(holder: BaseViewHolder, item: ControllerShopEntity) {

        // 设置布局可见性
        holder.setGone(R.id.layout_type_1, false)
        holder.setGone(R.id.layout_type_2, true)
        holder.setGone(R.id.layout_type_3, false)

        // 加载两张图片
        val images = listOf(R.id.iv_image_1, R.id.iv_image_2)
        // Image slot 0 takes item[0] and slot 1 takes item[1]. With only one entry, the second
        // slot gets a null model.
        images.forEachIndexed { index, viewId ->
            Glide.with(mContext)
                .load(item.item.getOrNull(index)?.image)
                .placeholder(R.drawable.ps_image_placeholder)
                .into(holder.getView<ImageView>(viewId))

        }
        holder.addOnClickListener(R.id.iv_image_1)
        // 点击事件
        holder.addOnClickListener(R.id.iv_image_2)


    }

    private fun bindType3(holder: BaseViewHolder, item: ControllerShopEntity) {

        // 设置布局可见性
        holder.setGone(R.id.layout_type_1, false)
        holder.setGone(R.id.layout_type_2, false)
        holder.setGone(R.id.layout_type_3, true)

        // 加载主图
        Glide.with(mContext)
            .load(item.item.getOrNull(0)?.image)
            .placeholder(R.drawable.ps_image_placeholder)
            .into(holder.getView<ImageView>(R.id.iv_image_3))

        // 子项 RecyclerView
        val recyclerView = holder.getView<RecyclerView>(R.id.recycler_child)
        // 获取外层项的位置（处理Header情况）
        val headerCount = headerLayoutCount
        // Subtracting the headers aligns the key with data. For example, with one header and
        // adapterPosition 3, the key and the data index are both 2.
        var outerPosition = holder.adapterPosition - headerCount

        // 获取或创建子适配器
        val childAdapter = childAdapterMap.get(outerPosition) ?: run {
            val newAdapter = NewControllerChildListAdapter(
                R.layout.item_controller_child_detail_list_new,
                item.goods
            )
            childAdapterMap.put(outerPosition, newAdapter)

            // 设置新适配器
            recyclerView.layoutManager = GridLayoutManager(mContext, 3)
            recyclerView.adapter = newAdapter
            recyclerView.setHasFixedSize(true)
            (recyclerView.itemAnimator as? SimpleItemAnimator)?.apply {
                supportsChangeAnimations = false
            }
            newAdapter.bindToRecyclerView(recyclerView)
            newAdapter


        }
        // A recycled holder may still show another row's child adapter.
        if (recyclerView.adapter !== childAdapter) {
            // A reused RecyclerView normally keeps its grid layout manager. It is set here only
            // when none exists.
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = GridLayoutManager(mContext, 3)
            }
            recyclerView.adapter = childAdapter
        }

        // Both listeners are replaced on every bind so they capture the current outerPosition. The
        // child position comes from the child adapter's callback.
        childAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                val mData = childAdapter.data[position]
                // 触发外部回调
                itemListener?.onItemChildClick(mData, outerPosition, position)
            }

        // 子项点击事件
        childAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val mData = childAdapter.data[position]
                // Only the product id and batchCode go out for a plain item click.
                listener?.onItemClick(mData.id, mData.batchCode)
            }
        // 主图点击事件
        holder.addOnClickListener(R.id.iv_image_3)
    }


    /**
     * Receives the tapped product together with its row index and its index in the grid.
     */
    interface SelectOnItemChildClickListener {
        fun onItemChildClick(data: ShopDetailEntity, outerPosition: Int, childPosition: Int)
    }

    /**
     * Receives a product id and batch code for opening that product.
     */
    interface SelectOnClickListener {
        fun onItemClick(shopId: Int, batchCode: String)
    }


}
