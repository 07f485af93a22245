/*
 * Binds each store activity row in a multi-store cart. It shows a threshold hint when
 * full_court_coupon_type is 6 and a gift block when flag is 3. It can also show a nested list of
 * selectable gifts, and it always builds a nested goods list. Each convert call creates new child
 * adapters and wires their clicks to the one SelectOnItemChildClickListener, passing quantities,
 * ident and member_id upward. Quantity buttons first rewrite the row's tv_number text and then
 * report the new value, so the listener receives what the user already sees.
 */
package com.jm.ec.ui.car.multiple

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.app.ZenriRio
import com.jm.core.helper.LoginHelper
import com.jm.ec.R

import java.text.DecimalFormat

class MultipleActivityAdapter(layoutResId: Int, data: MutableList<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity>?, memberId: Int) :
    BaseQuickAdapter<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity, BaseViewHolder>(layoutResId, data) {

    /**
     * Every MultipleGoodsAdapter built in convert receives this value, so changing it affects only
     * rows bound afterwards.
     */
    var memberIds: Int = memberId

    /**
     * Every callback goes through ?., so events are silently dropped until
     * setOnSelectClickListener has been called.
     */
    var listener: SelectOnItemChildClickListener? = null
    fun setOnSelectClickListener(listener: SelectOnItemChildClickListener) {
        this.listener = listener
    }

    override fun convert(
        holder: BaseViewHolder,
        item: MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity
    ) {
        holder.setText(R.id.tv_name, item.title)
        // These four ids go to this adapter's own item child click listener, not to listener.
        holder.addOnClickListener(R.id.tv_go_choose_send)
        holder.addOnClickListener(R.id.tv_go_send_cou_dan)
        holder.addOnClickListener(R.id.layout_intro)
        holder.addOnClickListener(R.id.tv_select_gift_full1)

        //凑单送
        holder.setGone(
            R.id.tv_go_choose_send,
            item.full_court_coupon_type == 6
        )
        // BaseViewHolder.setGone shows the view when the flag is true and hides it otherwise. For
        // any type other than 6, both views are hidden and the texts below keep whatever was last
        // set.
        holder.setGone(
            R.id.layout_send_desc,
            item.full_court_coupon_type == 6
        )
        if (item.full_court_coupon_type == 6) {
            // Example: fullAmount 200 and amount 150.5 give 49.5, which shows "还差49.50元…" and
            // "去凑单>". When amount reaches or passes fullAmount, the "已满" text and "再买点>" are shown
            // instead.
            val coupDan: Double = item.fullAmount.toDouble() - item.amount.toDouble()
            // Only the shortfall gets two fixed decimals; fullAmount and sendAmount are
            // concatenated as they are.
            val df = DecimalFormat("0.00")
            holder.setText(
                R.id.tv_send_desc,
                if (coupDan > 0) "还差" + df.format(coupDan) + "元,可选价值" + item.sendAmount + "元赠品" else "已满" + item.fullAmount + "元,可选价值" + item.sendAmount + "元赠品"
            )
            holder.setText(
                R.id.tv_go_send_cou_dan,
                if (coupDan > 0) "去凑单>" else "再买点>"
            )
        }


        // 赠品
        if (item.flag == 3) {
            // The gift title is shown for flag 3 unless coupon_flag is 6.
            holder.setGone(
                R.id.layout_title_gift,
                item.coupon_flag != 6
            )

            // The intro appears only when gifts is 1 and a gift name exists.
            holder.setGone(
                R.id.layout_intro,
                item.gifts == 1 && item.sendGeneralName.isNotEmpty()
            )
            // The local drawable is shown until Glide finishes loading sendImage into the same
            // view.
            holder.setImageResource(R.id.iv_send_pic, R.drawable.ic_purchase_car_send)
            Glide.with(mContext).load(item.sendImage).centerCrop()
                .into(holder.getView<ImageView>(R.id.iv_send_pic))
            holder.setText(R.id.tv_send_name, item.sendGeneralName)
            holder.setText(R.id.tv_send_number, "x"+item.sendQuantity)
            holder.setText(R.id.tv_send_specification, item.sendNorms)
            // When gifts is not 1, a fixed text is shown saying the user takes no offer and no
            // gift.
            holder.setText(
                R.id.tv_gift_desc_full1,
                if (item.gifts == 1) item.sendDesc else "不参与优惠活动，不要赠品"
            )
        } else {
            // Rows without flag 3 hide both gift sections.
            holder.setGone(R.id.layout_intro, false)
            holder.setGone(R.id.layout_title_gift, false)
        }

        //搭配赠品
        holder.setGone(
            R.id.recycler_send_list,
            item.sendGoodsList.size > 0 && LoginHelper.sendGoodsDeliverInfo() == "system"
        )
        // This repeats the visibility condition, so the nested list is built only when it is shown
        // and the delivery info equals "system".
        if (item.sendGoodsList.size > 0 && LoginHelper.sendGoodsDeliverInfo() == "system") {
            // This adapter is created lazily on first access and anew on every bind, wrapping the
            // row's own sendGoodsList.
            val selectSendAdapter:MultiplePurchaseCarSelectGoodsChildAdapter by lazy {
                MultiplePurchaseCarSelectGoodsChildAdapter(
                    R.layout.item_car_select_send_list,
                    item.sendGoodsList
                )
            }
            val selectSendRecycler: RecyclerView? = holder.getView(R.id.recycler_send_list)
            selectSendRecycler?.layoutManager = LinearLayoutManager(mContext)
            selectSendRecycler?.adapter = selectSendAdapter
            // Tapping a gift entry reports only that entry's id.
            selectSendAdapter.setOnItemClickListener { adapter, view, position ->
                val sendItem = selectSendAdapter.data[position]!!
                listener?.onSelectSendListItemClick(sendItem.id)
            }
        }
        // A new goods adapter is made on each bind from this row's goodsList and memberIds.
        val mAdapter : MultipleGoodsAdapter by lazy {
            MultipleGoodsAdapter(
                R.layout.item_multiple_goods_car,
                item.goodsList,memberIds
            )
        }
        val expandRecycler:RecyclerView? = holder.getView(R.id.recycler_child)
        expandRecycler?.layoutManager = LinearLayoutManager(mContext)
        expandRecycler?.adapter = mAdapter
        // Binding the adapter to the RecyclerView lets getViewByPosition below locate the
        // on-screen child row.
        mAdapter.bindToRecyclerView(expandRecycler)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val multipleGoodsChildEntity = mAdapter.data[position]
            // Quantity changes start from the displayed count rather than from the entity.
            val tv_number = mAdapter.getViewByPosition(position, R.id.tv_number) as TextView
            when (view.id) {
                R.id.iv_status -> {
                    // A missing entry counts as selected, so the toggle yields false.
                    val check = !(mAdapter.data[position]?.isSelected ?: true)
                    mAdapter.data[position]?.isSelected = check
                    // The new state is stored under ident in the shared check config. Only this
                    // child row is redrawn, and the position reported is within the goods list,
                    // not the activity list.
                    ZenriRio.getCheckConfig().put(mAdapter.data[position]?.ident, check)
                    mAdapter.notifyItemChanged(position)
                    listener?.select(position)
                }
                R.id.tv_minus -> {
                    // The quantity never drops below 1. For example, 3 becomes 2 and 1 stays 1,
                    // and minusNumber is called either way.
                    if (tv_number.text.toString().toInt() == 1) {
                        tv_number.text =
                            "1"
                    } else {
                        tv_number.text =
                            (tv_number.text.toString().toInt() - 1).toString() + ""
                    }
                    listener?.minusNumber(
                        tv_number.text.toString().toInt(),
                        multipleGoodsChildEntity?.ident, multipleGoodsChildEntity?.member_id
                    )
                }
                R.id.tv_add -> {
                    var num = tv_number.text.toString().toInt()
                    // The quantity is capped at stock. With stock 5, a count of 4 becomes 5, while
                    // 5 stays 5 and shows a toast. addNumber still fires.
                    num = if (num >= multipleGoodsChildEntity.stock) {
                        ToastUtils.showShort("该商品最大库存数量：" + multipleGoodsChildEntity.stock)
                        multipleGoodsChildEntity.stock
                    } else {
                        num + 1
                    }
                    tv_number.text = num.toString()

                    listener?.addNumber(
                        num,
                        multipleGoodsChildEntity.ident,
                        multipleGoodsChildEntity.member_id
                    )
                }
                R.id.tv_number -> {
                    // A tap on the number passes the current count, a fixed start quantity of 1,
                    // and the item's stock.
                    val num = tv_number.text.toString().toInt()
                    listener?.inputNumber(
                        num,
                        1,
                        multipleGoodsChildEntity?.ident,
                        multipleGoodsChildEntity?.member_id,
                        multipleGoodsChildEntity?.stock
                    )
                }
                R.id.layout_send -> {
                    // Both layout_send and layout_wlld go to onBuySendListItemClick, with
                    // sendGoodsId and bag_goods_id respectively.
                    listener?.onBuySendListItemClick(multipleGoodsChildEntity?.sendGoodsId!!)
                }
                R.id.layout_wlld -> {
                    listener?.onBuySendListItemClick(multipleGoodsChildEntity?.bag_goods_id!!)
                }
                R.id.tv_select_gift -> {//更换赠品
                    // The current ident and sendIntro are handed over so the gift can be replaced.
                    listener?.changeGifts(
                        multipleGoodsChildEntity.ident,
                        multipleGoodsChildEntity.sendIntro,
                        multipleGoodsChildEntity.member_id
                    )
                }

            }
        }
        // A plain tap reports goods_id and batchCode, falling back to 0 and "".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            listener?.onItemClick(
                mAdapter.data[position]?.goods_id ?: 0,
                mAdapter.data[position]?.batchCode ?: ""
            )
        }
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            val multipleGoodsChildEntity = mAdapter.data[position]
            listener?.onLongItemClick(multipleGoodsChildEntity?.ident)
            // Returning true consumes the long press, so no plain click follows it.
            true
        }
    }

    /**
     * Receives every child-level cart event from this adapter; quantity arguments are the values
     * already written to tv_number.
     */
    interface SelectOnItemChildClickListener {

        fun inputNumber(number: Int, startQuantity: Int?, identity: String?, memberId: Int?, stock: Int?)

        fun addNumber(number: Int, identity: String?, memberId: Int?)

        fun minusNumber(number: Int, identity: String?, memberId: Int?)

        fun select(position: Int)

        fun changeGifts(identity: String?, intro: String?, memberId: Int?)

        fun onLongItemClick(identity: String?)

        fun onItemClick(shopId: Int, batchCode: String)

        fun onSelectSendListItemClick(goodsId: Int)

        fun onBuySendListItemClick(goodsId: Int)

    }
}
