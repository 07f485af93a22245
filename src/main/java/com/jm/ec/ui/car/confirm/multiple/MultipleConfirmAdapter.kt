/*
 * Binds one store block of a multi-store order confirmation list: shop contact details, gift image
 * strips, shipping text, a payment breakdown, the invoice label and the buyer's message, all from
 * the store's member record. Each bind resets the gift section to collapsed and builds fresh cover
 * and detail adapters, fed from the item's image and goods lists. The message box writes edits
 * straight back into the bound item, so the list data holds whatever was typed. The invoice,
 * address and two pull-down views only register child clicks; their taps are handled by the
 * adapter's child-click listener.
 */
package com.jm.ec.ui.car.confirm.multiple

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import com.jm.ec.ui.car.PicCoverAdapter

import java.text.DecimalFormat

import org.jetbrains.anko.onClick

class MultipleConfirmAdapter(layoutResId: Int) :
    BaseQuickAdapter<MultipleConfirmOrderEntity.MultipleStoreEntity, BaseViewHolder>(layoutResId) {
    override fun convert(
        helper: BaseViewHolder,
        item: MultipleConfirmOrderEntity.MultipleStoreEntity?,
    ) {

        helper.setText(R.id.tv_shop_name, item?.member?.company_name)
        // The non-null assertion throws when the item, its member or the address is null, which is
        // what lets later lines use item.member without safe calls; an empty address shows a
        // prompt instead.
        if (item?.member?.address!!.isNotEmpty()) {
            helper.setText(R.id.tv_address, item?.member?.address)
        } else {
            helper.setText(R.id.tv_address, "请选择赠品配送地址信息")
        }
        // With setGone, true means visible, so the name and mobile rows show only when their text
        // is non-empty.
        helper.setGone(R.id.tv_name, item?.member?.contacter!!.isNotEmpty())
        helper.setText(R.id.tv_name, item?.member?.contacter)
        helper.setGone(R.id.tv_mobile, item?.member?.mobile!!.isNotEmpty())
        helper.setText(R.id.tv_mobile, item?.member?.mobile)

        //赠品图片适配器
        val picCoverAdapter by lazy { PicCoverAdapter(R.layout.item_shop_pic_cover_list) }
        // Both adapters are created anew on every bind and attached to the recycled views below,
        // so no adapter state carries over from one store to the next.
        val picDetailAdapter by lazy { MultiplePicDetailAdapter(R.layout.item_confirm_shop_pic_detail_list) }
        val rvPicDetail = helper.getView<RecyclerView>(R.id.recycler_medicine_detail)
        val rvPicCover = helper.getView<RecyclerView>(R.id.recycler_medicine_cover)
        rvPicDetail?.run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = picDetailAdapter
        }
        rvPicCover?.run {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            adapter = picCoverAdapter
        }
        picCoverAdapter.setNewData(item?.imageList)
        picDetailAdapter.setNewData(item?.goodsList)

        val etShopMessage: EditText = helper.getView(R.id.et_confirm_content)
        //赠品详情
        val tvGiftShow: TextView = helper.getView(R.id.tv_medicine_detail)
        val ivPullDown: ImageView = helper.getView(R.id.iv_arrow)
        // The label text is the only record of the toggle state; each bind resets it to collapsed,
        // with the cover strip visible and the detail list hidden.
        helper.setText(R.id.tv_medicine_detail, "展开")
        rvPicCover.visibility = View.VISIBLE
        rvPicDetail.visibility = View.GONE
        helper.setImageResource(R.id.iv_arrow, R.drawable.ic_baseline_arrow_drop_up_24)

        helper.setText(
            R.id.tv_express_detail, "*安徽地区满${item?.member?.amount}包邮，省外地区满${item?.member?.send_amount1}包邮，${item?.member?.freight_name}发货。"
        )
        helper.setText(R.id.tv_express_type, item?.member?.freight_name)

        // Switches between the two labels, flips the arrow and swaps which list is visible; any
        // other label text does nothing.
        tvGiftShow.onClick {
            val buttonTxt = tvGiftShow.text.toString()
            if (buttonTxt == "展开") {
                helper.setText(R.id.tv_medicine_detail, "收回")
                helper.setImageResource(R.id.iv_arrow, R.drawable.ic_baseline_arrow_drop_down_24)
                rvPicCover.visibility = View.GONE
                rvPicDetail.visibility = View.VISIBLE
            } else if (buttonTxt == "收回") {
                helper.setText(R.id.tv_medicine_detail, "展开")
                helper.setImageResource(R.id.iv_arrow, R.drawable.ic_baseline_arrow_drop_up_24)
                rvPicCover.visibility = View.VISIBLE
                rvPicDetail.visibility = View.GONE
            }
        }

        // Runs the same toggle as the label and reads the label's text, so both controls stay in
        // step.
        ivPullDown.onClick {
            val buttonTxt = tvGiftShow.text.toString()
            if (buttonTxt == "展开") {
                helper.setText(R.id.tv_medicine_detail, "收回")
                helper.setImageResource(R.id.iv_arrow, R.drawable.ic_baseline_arrow_drop_down_24)
                rvPicCover.visibility = View.GONE
                rvPicDetail.visibility = View.VISIBLE
            } else if (buttonTxt == "收回") {
                helper.setText(R.id.tv_medicine_detail, "展开")
                helper.setImageResource(R.id.iv_arrow, R.drawable.ic_baseline_arrow_drop_up_24)
                rvPicCover.visibility = View.VISIBLE
                rvPicDetail.visibility = View.GONE
            }
        }

        //支付明细
        helper.setText(R.id.tv_discount_0, "￥" + item?.member?.price_total)
        val decimalFormat = DecimalFormat("0.00")
        // These rows are always made visible, so each discount line shows whatever the member
        // record holds, even zero.
        helper.setGone(R.id.rl_dis_1, true)
        helper.setText(
            R.id.tv_dis_1,
            "￥" + item.member.full_reduce
        )
        helper.setGone(R.id.rl_dis_3, true)
        helper.setText(
            R.id.tv_dis_3, "￥" + item.member.coupon_price
        )
        helper.setGone(R.id.layout_3, true)
        helper.setText(
            R.id.tv_discount_2,
            "￥" + item.member.coupon_reduce
        )
        helper.setGone(R.id.layout_5, true)
        helper.setText(
            R.id.tv_discount_5,
            "￥${decimalFormat.format(item.member.freight.toDouble())}"
        )
        // The total discount is coupon_price plus full_reduce plus coupon_reduce, shown with two
        // decimals; for example, 5 + 10 + 2.5 gives ￥17.50, and freight is not included.
        helper.setText(
            R.id.tv_discount_total,
            "￥${
                decimalFormat.format(
                    item.member.coupon_price.toDouble() + item.member.full_reduce.toDouble() + item.member.coupon_reduce.toDouble()
                )
            }"
        )
        helper.setText(
            R.id.tv_discount_3,
            "￥" + item.member.total
        )

        // Codes other than 0 to 4 set no text, so a recycled row keeps the previous store's label.
        when (item.member.invoice) {
            0 -> helper.setText(R.id.tv_bill_type, "选择发票类型")
            1 -> helper.setText(R.id.tv_bill_type, "增值税专用发票")
            2 -> helper.setText(R.id.tv_bill_type, "增值税电子普通发票")
            3 -> helper.setText(R.id.tv_bill_type, "增值税纸质普通发票")
            4 -> helper.setText(R.id.tv_bill_type, "增值税电子专用发票")
        }

        (etShopMessage.getTag(R.id.et_confirm_content) as? TextWatcher)?.let {
            etShopMessage.removeTextChangedListener(it)
        }
        etShopMessage.setText(item.member.message)
        val messageWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Copies each edit back into the bound item and stores an empty string when the box is
            // cleared.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    item.member.message = ""
                } else {
                    item.member.message = s.toString()
                }
            }
        }
        etShopMessage.addTextChangedListener(messageWatcher)
        etShopMessage.setTag(R.id.et_confirm_content, messageWatcher)

        // Taps on these views go to the adapter's child-click listener along with this row's
        // position.
        helper.addOnClickListener(R.id.tv_bill_type)
        helper.addOnClickListener(R.id.iv_pull_down)
        helper.addOnClickListener(R.id.tv_address)
        helper.addOnClickListener(R.id.iv_pull_down_address)
    }
}
