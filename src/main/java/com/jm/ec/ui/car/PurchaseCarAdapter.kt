/*
 * Binds each shopping-cart group (a PurchaseCarEntity) into one list row. The row holds a header
 * line about the gift threshold, a promotion block built from up to three sendInfo entries, an
 * optional nested list of gift goods, and a nested PurchaseCarChildAdapter for the group's goods.
 * Every bind creates new nested adapters and routes their clicks to the one SelectOnClickListener
 * held here. That listener is read at the time of each click, and the click is dropped when it is
 * null. The quantity buttons first rewrite the number shown in the child row's tv_number and then
 * report that number, so the displayed text is where the count is read from.
 */
package com.jm.ec.ui.car

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.app.ZenriRio
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.car.addon.PurchaseCarSelectGoodsChildAdapter
import java.text.DecimalFormat

/**
 * Row adapter whose layout id is supplied by the caller. The layout must contain every view id
 * that convert touches.
 */
class PurchaseCarAdapter(layoutResId: Int) :
    BaseQuickAdapter<PurchaseCarEntity, BaseViewHolder>(layoutResId) {

    /**
     * Single receiver for all forwarded clicks, from this row and from the nested adapters. It is
     * public and can also be set through setOnSelectClickListener; either way works the same.
     */
    var listener: SelectOnClickListener? = null

    /**
     * Callbacks to the host. The position passed to select is the row index inside the nested
     * child list, not the index of the outer group. For onItemClick, the batch code is empty when
     * a bag or gift goods id is sent.
     */
    interface SelectOnClickListener {
        fun select(position: Int)
        fun minusNumber(number: Int, identity: String?, forId: Int?)
        fun addNumber(number: Int, identity: String?, forId: Int?)
        fun inputNumber(
            number: Int,
            startQuantity: Int?,
            identity: String?,
            forId: Int?,
            stock: Int?,
            limitNumber: Int?,
            isSeparate: Int?
        )

        fun onItemClick(shopId: Int, batchCode: String)
        fun onSendListItemClick(shopId: Int)
        fun onLongItemClick(identity: String?)
        fun changeGifts(identity: String, intro: String)
    }

    fun setOnSelectClickListener(listener: SelectOnClickListener) {
        this.listener = listener
    }

    /**
     * Fills one group row. It parses amount and total_money as doubles, so a non-numeric string
     * throws here. Item types "2" and "3" pick different header layouts. The gift-title block at
     * the end is decided separately, from sendFlag and the sendInfo size only.
     */
    override fun convert(helper: BaseViewHolder, item: PurchaseCarEntity) {
        helper.setText(R.id.tv_name, item.name)
        // In this holder, setGone(id, true) shows the view and false hides it. So the choose-gift
        // button and description appear only when send_money is not "0".
        helper.setGone(R.id.tv_go_choose_send, item.send_money != "0")
        helper.setGone(R.id.layout_send_desc, item.send_money != "0")
        // Amount still missing to reach the threshold. For example, amount "100" and total_money
        // "80.5" give 19.5, which the format prints as "19.50" in the short-by message. A zero or
        // negative value selects the threshold-reached message and the other button label.
        val differ = item.amount.toDouble() - item.total_money.toDouble()
        val format = DecimalFormat("0.00")
        helper.setText(
            R.id.tv_send_desc,
            if (differ > 0) {
                "还差${format.format(differ)}元,可选价值${item.send_money}元赠品"
            } else {
                "已满${item.amount}元,可选价值${item.send_money}元赠品"
            }
        )
        helper.setText(
            R.id.tv_go_send_cou_dan,
            if (differ > 0) {
                "去凑单>"
            } else {
                "再买点>"
            }
        )
        // The name bar is hidden when the name is null or empty.
        helper.setGone(R.id.layout_name, !TextUtils.isEmpty(item.name))
        //处理价格
        if (TextUtils.isEmpty(item.current_price)) {
            helper.setText(R.id.tv_current_price, "暂未定价")
        } else {
            helper.setText(R.id.tv_current_price, item.current_price)
        }
        helper.getView<TextView>(R.id.tv_current_price).setDINTypeface()
        // Type "2" shows the select icon and the price layout and hides the promotion block. The
        // quantity is read from child[0], so this type needs a non-empty child list.
        if (item.type == "2") {
            helper.setGone(R.id.iv_status, true)
            helper.setGone(R.id.layout_price, true)
            helper.setGone(R.id.layout_intro, false)
            helper.setText(R.id.tv_number, "${item.child[0].quantity}")
            if (item.isSelected) {
                helper.setImageResource(R.id.iv_status, R.drawable.ic_select_1)
            } else {
                helper.setImageResource(R.id.iv_status, R.drawable.ic_select_0)
            }
        } else {
            helper.setGone(R.id.iv_status, false)
            helper.setGone(R.id.layout_price, false)
            // The promotion block appears only for type "3" with at least one sendInfo entry and
            // gifts == 1. Every other case hides it in the else branch.
            if (item.type == "3" && item.sendInfo.size > 0 && item.gifts == 1) {
                helper.setGone(R.id.layout_intro, true)
                // Sets the icon from sendFlag. The when below then replaces it for flags 0, 1 and
                // 2, so this first choice only remains for other flag values.
                helper.setImageResource(
                    R.id.iv_activity_type_pic,
                    if (item.sendFlag == 0) R.drawable.ic_purchase_car_discount else R.drawable.ic_purchase_car_send
                )
                when (item.sendFlag) {
                    0 -> {
                        helper.setImageResource(
                            R.id.iv_activity_type_pic,
                            R.drawable.ic_purchase_car_discount
                        )
                    }
                    1 -> {
                        helper.setImageResource(
                            R.id.iv_activity_type_pic,
                            R.drawable.ic_purchase_car_send
                        )
                    }
                    2 -> {
                        helper.setImageResource(
                            R.id.iv_activity_type_pic,
                            R.drawable.ic_purchase_car_discount_1
                        )
                    }
                }
                // The gift picture is hidden for an empty or null sendImage. Otherwise Glide loads
                // it center-cropped into the view.
                if (TextUtils.isEmpty(item.sendImage)) {
                    helper.setGone(R.id.iv_pic_send, false)
                } else {
                    helper.setGone(R.id.iv_pic_send, true)
                    Glide.with(mContext)
                        .load(item.sendImage)
                        .centerCrop()
                        .into(helper.getView<ImageView>(R.id.iv_pic_send))
                }
                // The size is at least 1 here. Size 1 shows one line, size 2 shows two, and any
                // larger size shows three and reads only indexes 0 to 2. The divider is shown for
                // one or two entries and hidden for three.
                when (item.sendInfo.size) {
                    1 -> {
                        helper.setGone(R.id.view_line, true)
                        helper.setGone(R.id.tv_send_1, true)
                        helper.setGone(R.id.tv_send_2, false)
                        helper.setGone(R.id.tv_send_3, false)
                        // A price of "0" means the entry is shown as plain text. Otherwise the
                        // text, price and unit suffix are joined, and changeTextColor paints the
                        // part after the text red.
                        if (item.sendInfo[0].price == "0") {
                            helper.setText(R.id.tv_send_1, item.sendInfo[0].text)
                        } else {
                            helper.setText(
                                R.id.tv_send_1,
                                changeTextColor(
                                    item.sendInfo[0].text, item.sendInfo[0].text
                                            + item.sendInfo[0].price
                                            + changeValue2Text(
                                        item.sendInfo[0].discount
                                    )
                                )
                            )
                        }
                    }
                    2 -> {
                        helper.setGone(R.id.view_line, true)
                        helper.setGone(R.id.tv_send_1, true)
                        helper.setGone(R.id.tv_send_2, true)
                        helper.setGone(R.id.tv_send_3, false)
                        // In this branch and the next, the first entry is joined without the red
                        // span. Only the later entries go through changeTextColor.
                        if (item.sendInfo[0].price == "0") {
                            helper.setText(R.id.tv_send_1, item.sendInfo[0].text)
                        } else {
                            helper.setText(
                                R.id.tv_send_1,
                                item.sendInfo[0].text + item.sendInfo[0].price + changeValue2Text(
                                    item.sendInfo[0].discount
                                )
                            )
                        }
                        if (item.sendInfo[1].price == "0") {
                            helper.setText(R.id.tv_send_2, item.sendInfo[1].text)
                        } else {
                            helper.setText(
                                R.id.tv_send_2, changeTextColor(
                                    item.sendInfo[1].text, item.sendInfo[1].text + item.sendInfo[1].price + changeValue2Text(
                                        item.sendInfo[1].discount
                                    )
                                )
                            )
                        }
                    }
                    else -> {
                        helper.setGone(R.id.view_line, false)
                        helper.setGone(R.id.tv_send_1, true)
                        helper.setGone(R.id.tv_send_2, true)
                        helper.setGone(R.id.tv_send_3, true)
                        if (item.sendInfo[0].price == "0") {
                            helper.setText(R.id.tv_send_1, item.sendInfo[0].text)
                        } else {
                            helper.setText(
                                R.id.tv_send_1,
                                item.sendInfo[0].text + item.sendInfo[0].price + changeValue2Text(
                                    item.sendInfo[0].discount
                                )
                            )
                        }
                        if (item.sendInfo[1].price == "0") {
                            helper.setText(R.id.tv_send_2, item.sendInfo[1].text)
                        } else {
                            helper.setText(
                                R.id.tv_send_2, changeTextColor(
                                    item.sendInfo[1].text, item.sendInfo[1].text + item.sendInfo[1].price + changeValue2Text(
                                        item.sendInfo[1].discount
                                    )
                                )
                            )
                        }
                        if (item.sendInfo[2].price == "0") {
                            helper.setText(R.id.tv_send_3, item.sendInfo[2].text)
                        } else {
                            helper.setText(
                                R.id.tv_send_3, changeTextColor(
                                    item.sendInfo[2].text, item.sendInfo[2].text + item.sendInfo[2].price + changeValue2Text(
                                        item.sendInfo[2].discount
                                    )
                                )
                            )
                        }
                    }
                }
            } else {
                helper.setGone(R.id.layout_intro, false)
            }
        }
        // Registers these views so that taps on them reach the outer adapter's item-child-click
        // handler, which is set outside this class.
        helper.addOnClickListener(R.id.tv_cou_dan)
        helper.addOnClickListener(R.id.iv_status)
        helper.addOnClickListener(R.id.tv_minus)
        helper.addOnClickListener(R.id.tv_add)
        helper.addOnClickListener(R.id.tv_number)
        helper.addOnClickListener(R.id.tv_go_choose_send)
        helper.addOnClickListener(R.id.tv_go_send_cou_dan)
        helper.addOnClickListener(R.id.tv_select_gift_full1)
        helper.addOnClickListener(R.id.iv_pic_send)
        // A showFlag of 0 blanks the side button's text and removes its background. Any other
        // value shows the vertical label with the themed outline.
        if (item.showFlag == 0) {
            helper.setText(R.id.tv_cou_dan,"")
            helper.setBackgroundRes(R.id.tv_cou_dan, 0)
        } else {
            helper.setText(R.id.tv_cou_dan, "去\n凑\n单")
            helper.setBackgroundRes(
                R.id.tv_cou_dan,
                R.drawable.background_app_theme_stoke_6
            )
        }
        // The gift-goods list shows only when send_list has entries. Its adapter is built only in
        // that case.
        helper.setGone(R.id.recycler_send_list, item.send_list.size > 0)
        if (item.send_list.size > 0) {
            val selectSendAdapter by lazy {
                PurchaseCarSelectGoodsChildAdapter(
                    R.layout.item_car_select_send_list,
                    item.send_list
                )
            }
            helper.getView<RecyclerView>(R.id.recycler_send_list)?.let {
                it.layoutManager = LinearLayoutManager(mContext)
                it.adapter = selectSendAdapter
            }
            // A tap reports the gift id. A null element at that position throws on the !! before
            // the listener is called.
            selectSendAdapter.setOnItemClickListener { _, _, position ->
                val id = selectSendAdapter.data[position]!!.id
                listener?.onSendListItemClick(id)
            }
        }
        // A new child adapter is created on every bind and replaces the RecyclerView's previous
        // adapter. It receives item.type so child rows can lay out by group type.
        val childAdapter by lazy {
            PurchaseCarChildAdapter(R.layout.item_child_purchase_car_list, item.child, item.type)
        }
        val recyclerView = helper.getView<RecyclerView>(R.id.recycler_child)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(mContext)
            it.adapter = childAdapter
        }
        // Binding the adapter to the RecyclerView lets getViewByPosition in the click handler
        // below find the child row's tv_number view.
        childAdapter.bindToRecyclerView(recyclerView)

        // Handles taps on views inside a child row. The quantity cases read the shown number,
        // clamp or step it, write it back, and then report the result. The other cases forward ids
        // from the row's data.
        childAdapter.setOnItemChildClickListener { _, view, position ->
            val child = childAdapter.data[position] as PurchaseCarEntity.Child?
            val textView = childAdapter.getViewByPosition(position, R.id.tv_number) as TextView
            when (view.id) {
                R.id.iv_status -> {
                    // A null row defaults to true, so it toggles to false. The new state is also
                    // stored in the ZenriRio check config under the row's ident.
                    val tag = childAdapter.data[position]?.isSelected ?: true
                    childAdapter.data[position]?.isSelected = !tag
                    ZenriRio.getCheckConfig()[childAdapter.data[position]?.ident] = !tag
                    // A zero-quantity row is always left unselected, whatever the toggle produced.
                    // The config entry is overwritten to match.
                    if (childAdapter.data[position]?.quantity == 0) {
                        childAdapter.data[position]?.isSelected = false
                        ZenriRio.getCheckConfig()[childAdapter.data[position]?.ident] = false
                    }
                    childAdapter.notifyItemChanged(position)
                    listener?.select(position)
                }
                // The floor is start_quantity when is_separate is 0, otherwise is_separate, which
                // is also the step. With is_separate 0 and start_quantity 5, "5" stays at 5 with a
                // toast and "7" becomes 6. With is_separate 3, "9" becomes 6 and "3" stays at 3.
                // The toast names start_quantity in both cases. "0" stays at 0. minusNumber is
                // called with the resulting value in every case.
                R.id.tv_minus -> {
                    val startQuantity = textView.text.toString().toInt()
                    val tag = if (child?.is_separate == 0) {
                        child.start_quantity
                    } else {
                        child?.is_separate
                    }
                    if (tag != null && startQuantity == tag) {
                        if (child != null) {
                            if (child.is_separate == 0) {
                                textView.text = "${child.start_quantity}"
                            } else {
                                textView.text = "${child.is_separate}"
                            }
                        }
                        ToastUtils.showShort("最低购买数量为${child?.start_quantity}")
                    } else {
                        if (startQuantity == 0) {
                            textView.text = "0"
                        } else {
                            if (child?.is_separate == 0) {
                                textView.text =
                                    "${textView.text.toString().toInt() - 1}"
                            } else {
                                textView.text =
                                    "${textView.text.toString()
                                        .toInt() - child?.is_separate!!}"
                            }
                        }
                    }
                    listener?.minusNumber(
                        textView.text.toString().toInt(),
                        child?.ident,
                        child?.for_id
                    )
                }
                // The cap is the stock, rounded down to a multiple of is_separate when that is
                // non-zero. The branch keeps a zero step out of the modulo. For example, stock 10
                // with step 3 gives a cap of 9. The stock cap is checked before the purchase limit
                // num, and num applies only when it is positive. Below both caps, the number grows
                // by 1 or by the step. A null child throws on the !!.
                R.id.tv_add -> {
                    val number = textView.text.toString().toInt()
                    val stock = if (child!!.is_separate == 0) {
                        child.stock
                    } else {
                        child.stock - child.stock % child.is_separate
                    }
                    if (number >= stock) {
                        ToastUtils.showShort("该商品最大库存数量：${stock}")
                        textView.text = "$stock"
                    } else if (number >= child.num && child.num > 0) {
                        ToastUtils.showShort("该商品最大购买数量：${child.num}")
                        textView.text = "${child.num}"
                    } else {
                        if (child.is_separate == 0) {
                            textView.text = "${number + 1}"
                        } else {
                            textView.text = "${number + child.is_separate}"
                        }
                    }
                    listener?.addNumber(
                        textView.text.toString().toInt(),
                        child.ident,
                        child.for_id
                    )
                }
                // No change is made here. The shown number and the row's limits are handed to the
                // host, so it can check a manually entered quantity.
                R.id.tv_number -> {
                    val number = textView.text.toString().toInt()
                    listener?.inputNumber(
                        number,
                        child?.start_quantity,
                        child?.ident,
                        child?.for_id,
                        child?.stock,
                        child?.num,
                        child?.is_separate
                    )
                }
                // Opens the goods with bag_goods_id, or 0 for a null row. The batch code is always
                // empty.
                R.id.layout_wlld -> {
                    listener?.onItemClick(childAdapter.data[position]?.bag_goods_id ?: 0, "")
                }
                R.id.layout_send -> {
                    listener?.onItemClick(childAdapter.data[position]?.sendGoodsId ?: 0, "")
                }
                R.id.tv_select_gift -> {
                    listener?.changeGifts(
                        childAdapter.data[position]?.ident ?: "",
                        childAdapter.data[position]?.sendIntro ?: ""
                    )
                }
            }
        }
        // A tap on the whole child row opens its goods_id with its batchCode. A null row sends 0
        // and an empty code.
        childAdapter.setOnItemClickListener { _, _, position ->
            listener?.onItemClick(
                childAdapter.data[position]?.goods_id ?: 0,
                childAdapter.data[position]?.batchCode ?: ""
            )
        }
        // Returning true consumes the long press, so it is not also handled as a normal click.
        childAdapter.setOnItemLongClickListener { _, _, position ->
            listener?.onLongItemClick(childAdapter.data[position]?.ident)
            true
        }
        // The gift title is shown only for sendFlag 1 with exactly one sendInfo entry. When gifts
        // is not 1, the opt-out message replaces the gift description in both price cases.
        if (item.sendFlag == 1 && item.sendInfo.size == 1) {
            helper.setGone(R.id.layout_title_gift, true)
            if (item.sendInfo[0].price == "0") {
                helper.setText(R.id.tv_gift_desc_full1, if (item.gifts == 1) item.sendInfo[0].text else "不参与优惠活动，不要赠品")
            } else {
                helper.setText(
                    R.id.tv_gift_desc_full1, if (item.gifts == 1) item.sendInfo[0].text + item.sendInfo[0].price + changeValue2Text(
                        item.sendInfo[0].discount
                    ) else "不参与优惠活动，不要赠品"
                )
            }
        } else {
            helper.setGone(R.id.layout_title_gift, false)
        }
    }

    /**
     * Paints from the end of left up to, but not including, the last character red. For left "AB"
     * and all "AB10X", the span covers indexes 2 to 4 exclusive, so "10" is red and the final
     * suffix keeps the default color. The caller appends a one-character unit, which is why the
     * span stops before it.
     */
    private fun changeTextColor(left: String, all: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(all)
        val fcs = ForegroundColorSpan(Color.parseColor("#F14444"))
        spannableString.setSpan(
            fcs,
            left.length,
            all.length - 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    /**
     * A discount value of 1 picks the discount-rate suffix. Every other value, including 0, picks
     * the currency suffix.
     */
    private fun changeValue2Text(input: Int): String {
        return if (input == 1) {
            "折"
        } else {
            "元"
        }
    }
}
