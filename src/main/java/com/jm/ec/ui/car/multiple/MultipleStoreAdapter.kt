/*
 * Binds each store row of a multi-store cart list, showing its name, a nested list of its
 * activities and goods, a selection count and price summary, and two selection icons. Every bind
 * builds a fresh MultipleActivityAdapter for the row and scans its goods to work out the count and
 * the bottom icon. Clicks and quantity changes from the nested adapter are passed to one
 * SelectOnItemClickListener, with the store row's position added where the interface asks for it.
 * The outer adapter's own child-click ids are registered but handled by whoever listens to this
 * adapter.
 */
package com.jm.ec.ui.car.multiple

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import java.text.DecimalFormat

/**
 * Adapter over MultipleStoreEntity rows, inflating the given layout for each row.
 */
class MultipleStoreAdapter(layoutResId: Int) :
    BaseQuickAdapter<MultipleCarEntity.MultipleStoreEntity, BaseViewHolder>(layoutResId) {
    /**
     * Single receiver for all forwarded events; while it is null every forwarded event is dropped.
     */
    var listener: SelectOnItemClickListener? = null

    fun setOnSelectClickListener(listener: SelectOnItemClickListener) {
        this.listener = listener
    }

    /**
     * The status icon and bottom layout are toggled on whether company_name equals the fixed
     * literal, so those rows get a different header and footer from ordinary stores.
     */
    override fun convert(holder: BaseViewHolder, item: MultipleCarEntity.MultipleStoreEntity) {
        if (item.member.company_name == "赠品") {
            holder.setGone(R.id.iv_status, false)
        } else {
            holder.setGone(R.id.iv_status, true)
        }
        holder.setText(R.id.tv_name, item.member.company_name)
        if (item.member.company_name == "赠品") {
            holder.setGone(R.id.layout_bottom, false)
        } else {
            holder.setGone(R.id.layout_bottom, true)
        }
        //init child data
        val activityAdapter =
            MultipleActivityAdapter(
                R.layout.item_multiple_activity_car,
                item.activityList,
                item.member.member_id
            )
        // A new layout manager and adapter are set on each bind, so a recycled row never keeps
        // another store's child data.
        holder.getView<RecyclerView>(R.id.recycler_child)?.apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = activityAdapter
        }
        // list: idents of selected goods, list1: idents of all goods in this store
        val list = mutableListOf<Any>()
        val list1 = mutableListOf<Any>()
        // Walks every good in every activity; list1 gets every ident and list gets only the
        // selected ones, so their sizes give the selected count and the total.
        for (i in activityAdapter.data.indices) {
            for (j in activityAdapter.data[i].goodsList.indices) {
                list1.add(activityAdapter.data[i].goodsList[j].ident)
                if (activityAdapter.data[i].goodsList[j].isSelected) {
                    list.add(activityAdapter.data[i].goodsList[j].ident)
                }
            }
        }
        // The "0.00" pattern always prints two decimals, e.g. 3 becomes "3.00" and 1.5 becomes
        // "1.50".
        val df = DecimalFormat("0.00")
        holder.setText(R.id.tv_select_number, "已选择${list.size}件")
        // With nothing selected, fixed zero strings are shown instead of the store's own totals.
        if (list.size == 0) {
            holder.setText(R.id.tv_store_total_price, "¥0.0")
            holder.setText(R.id.tv_store_mitigate_money, "已优惠¥0.0")
        } else {
            holder.setText(R.id.tv_store_total_price, "¥" + item.member.price_total)
            // The discount is the sum of coupon_price, full_reduce and coupon_reduce, e.g. 1.5 + 2
            // + 0.25 gives "3.75".
            holder.setText(
                R.id.tv_store_mitigate_money,
                "已优惠¥" + df.format(item.member.coupon_price.toDouble() + item.member.full_reduce.toDouble() + item.member.coupon_reduce.toDouble())
            )
        }
        // The header icon follows the member's own isSelected flag, not the goods scan; the tag
        // records which icon is shown so a click handler can read the state from the view.
        if (item.member.isSelected) {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_1)
            holder.setTag(R.id.iv_status, "title_select")
        } else {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_0)
            holder.setTag(R.id.iv_status, "title_unSelect")
        }
        // The bottom icon shows as selected only when every good is selected; a store with no
        // goods gives 0 == 0 and also shows as selected.
        if (list.size == list1.size) {
            holder.setImageResource(R.id.iv_status_bottom, R.drawable.ic_select_1)
            holder.setTag(R.id.iv_status_bottom, "bottom_select")
        } else {
            holder.setImageResource(R.id.iv_status_bottom, R.drawable.ic_select_0)
            holder.setTag(R.id.iv_status_bottom, "bottom_unSelect")
        }
        // These ids go to this adapter's item-child-click listener, which the hosting screen sets.
        holder.addOnClickListener(R.id.layout_check_box)
        holder.addOnClickListener(R.id.layout_name)
        holder.addOnClickListener(R.id.tv_mitigate_money1)

        // Each callback reads holder.layoutPosition when the event fires, not at bind time, so the
        // forwarded store position stays current after rows move.
        activityAdapter.setOnSelectClickListener(object :
            MultipleActivityAdapter.SelectOnItemChildClickListener {
            override fun select(position: Int) {
                listener?.select(holder.layoutPosition, position)
            }

            override fun addNumber(number: Int, identity: String?, memberId: Int?) {
                listener?.addNumber(number, identity, memberId, holder.layoutPosition)
            }

            override fun minusNumber(number: Int, identity: String?, memberId: Int?) {
                listener?.minusNumber(number, identity, memberId, holder.layoutPosition)
            }

            override fun inputNumber(
                number: Int,
                startQuantity: Int?,
                identity: String?,
                memberId: Int?,
                stock: Int?
            ) {
                listener?.inputNumber(
                    number,
                    startQuantity,
                    identity,
                    memberId,
                    stock,
                    holder.layoutPosition
                )
            }

            override fun onItemClick(shopId: Int, batchCode: String) {
                listener?.onItemClick(shopId, batchCode)

            }

            override fun onLongItemClick(identity: String?) {
                // Long clicks are forwarded only for stores whose member_id is not 0.
                if (item.member.member_id != 0) {
                    listener?.onLongItemClick(identity)
                }
            }

            override fun onSelectSendListItemClick(goodsId: Int) {
                listener?.onSendListItemClick(goodsId)
            }

            override fun onBuySendListItemClick(goodsId: Int) {
                listener?.onBuySendListItemClick(goodsId)
            }

            override fun changeGifts(identity: String?, intro: String?, memberId: Int?) {
                listener?.changeGifts(identity, intro, memberId)
            }
        })
        // position indexes item.activityList directly, which relies on the child adapter having
        // been built from that same list above.
        activityAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_go_choose_send -> {
                    listener
                        ?.selectSendGoods(item.activityList[position], item.member.member_id)
                }
                R.id.tv_go_send_cou_dan -> {
                    listener?.goSendCouDan(item.activityList[position].full_promotion_id)
                }
                R.id.layout_intro -> {
                    listener?.onSendGoodsClick(item.activityList[position].sendGoodsId)
                }
                R.id.tv_select_gift_full1 -> {
                    listener?.changeCuXiaoGifts(
                        item.activityList[position].full_promotion_id,
                        item.activityList[position].sendDesc,
                        item.member.member_id
                    )
                }
            }
        }
    }

    /**
     * Callbacks raised from a store row; methods with parentPosition carry the store row's layout
     * position next to the nested indexes or values.
     */
    interface SelectOnItemClickListener {
        fun select(parentPosition: Int, childPosition: Int)
        fun addNumber(number: Int, identity: String?, memberIds: Int?, parentPosition: Int)
        fun minusNumber(number: Int, identity: String?, memberId: Int?, parentPosition: Int)
        fun inputNumber(
            number: Int,
            startQuantity: Int?,
            identity: String?,
            memberId: Int?,
            stock: Int?,
            parentPosition: Int
        )

        fun onItemClick(shopId: Int, batchCode: String)
        fun onLongItemClick(identity: String?)
        fun changeGifts(identity: String?, intro: String?, memberId: Int?)
        fun selectSendGoods(entity: MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity, memberId: Int)
        fun goSendCouDan(fullId: Int?)
        fun onBuySendListItemClick(goodsId: Int)
        fun onSendListItemClick(goodsId: Int)
        fun onSendGoodsClick(goodsId: Int)
        fun changeCuXiaoGifts(fullId: Int?, intro: String?, memberId: Int?)
    }
}
