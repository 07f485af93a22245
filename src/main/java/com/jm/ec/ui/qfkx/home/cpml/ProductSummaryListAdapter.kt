/*
 * Binds each ProductSummaryMo to a list row. It loads the first image with Glide, or a placeholder
 * when there is none, and fills in the name, spec, maker and packaging text. Each price or profit
 * block is shown only when its string or list is non-empty. The network block shows the one
 * ProductSummaryNetworkMo chosen by selectedNetworkIndex. Taps on the picture and on the network
 * block go to the adapter's child-click listener.
 */
package com.jm.ec.ui.qfkx.home.cpml

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class ProductSummaryListAdapter(layoutResId: Int) :
    BaseQuickAdapter<ProductSummaryMo, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ProductSummaryMo) {
        holder.getView<ImageView>(R.id.iv_pic).apply {
            // With an empty image list the bundled no-goods drawable is shown; otherwise only the
            // first URL is loaded and any further images are ignored.
            if (item.image_list.size == 0) {
                Glide.with(mContext)
                    .load(R.drawable.ic_no_goods)
                    .into(this)

            } else {
                Glide.with(mContext)
                    .load(item.image_list[0])
                    .into(this)
            }
        }

        holder.setText(R.id.tv_name, item.product_name)
        holder.setText(R.id.tv_specification, item.norms)
        holder.setText(R.id.tv_maker, item.produce_unit)
        holder.setText(R.id.tv_liang, "中包装:${item.mediumPackage}  件装量:${item.numberPackage}")
        // These ids are passed, with the row position, to whatever OnItemChildClickListener is set
        // on this adapter.
        holder.addOnClickListener(R.id.iv_pic)
        holder.addOnClickListener(R.id.layout_price_9)

        // In this library, setGone(id, true) makes the view VISIBLE and setGone(id, false) makes
        // it GONE. Blocks 1 to 8 all follow this pattern: hidden for an empty string, otherwise
        // shown with the string as its text.
        if (item.cost.isEmpty()) {
            holder.setGone(R.id.layout_price_1, false)
        } else {
            holder.setGone(R.id.layout_price_1, true)
            holder.setText(R.id.tv_price_1, item.cost)
        }

        if (item.vip.isEmpty()) {
            holder.setGone(R.id.layout_price_2, false)
        } else {
            holder.setGone(R.id.layout_price_2, true)
            holder.setText(R.id.tv_price_2, item.vip)
        }

        if (item.strategy1.isEmpty()) {
            holder.setGone(R.id.layout_price_3, false)
        } else {
            holder.setGone(R.id.layout_price_3, true)
            holder.setText(R.id.tv_price_3, item.strategy1)
        }

        if (item.strategy2.isEmpty()) {
            holder.setGone(R.id.layout_price_4, false)
        } else {
            holder.setGone(R.id.layout_price_4, true)
            holder.setText(R.id.tv_price_4, item.strategy2)
        }

        if (item.terminal.isEmpty()) {
            holder.setGone(R.id.layout_price_5, false)
        } else {
            holder.setGone(R.id.layout_price_5, true)
            holder.setText(R.id.tv_price_5, item.terminal)
        }

        if (item.retail.isEmpty()) {
            holder.setGone(R.id.layout_price_6, false)
        } else {
            holder.setGone(R.id.layout_price_6, true)
            holder.setText(R.id.tv_price_6, item.retail)
        }

        //利润数据
        if (item.vipProfit.isEmpty()) {
            holder.setGone(R.id.layout_price_7, false)
        } else {
            holder.setGone(R.id.layout_price_7, true)
            holder.setText(R.id.tv_price_7, item.vipProfit)
        }
        if (item.strategy2Profit.isEmpty()) {
            holder.setGone(R.id.layout_price_8, false)
        } else {
            holder.setGone(R.id.layout_price_8, true)
            holder.setText(R.id.tv_price_8, item.strategy2Profit)
        }

        if (item.network.isEmpty()) {
            holder.setGone(R.id.layout_price_9, false)
        } else {
            holder.setGone(R.id.layout_price_9, true)
            val size = item.network.size
            val selectedIndex = item.selectedNetworkIndex
            // An out-of-range selection falls back to the first entry. For example, with 3
            // networks and selectedNetworkIndex 5 or -1, index becomes 0; with index 2 it stays 2.
            val index = if (selectedIndex in 0 until size) {
                item.selectedNetworkIndex
            } else {
                0
            }
            val networkMo = item.network[index]
            // The text has the form price(province-network type), so a price of 12.5 reads as
            // 12.5(province_name-network_type).
            holder.setText(
                R.id.tv_price_9,
                "${networkMo.price}(${networkMo.province_name}-${networkMo.network_type})"
            )
        }

        // The outer price container is hidden only when all seven price sources are empty;
        // vipProfit and strategy2Profit are not part of this check.
        if (item.cost.isEmpty() &&
            item.vip.isEmpty() &&
            item.strategy1.isEmpty() &&
            item.strategy2.isEmpty() &&
            item.terminal.isEmpty() &&
            item.retail.isEmpty() && item.network.isEmpty()
        ) {
            holder.setGone(R.id.layout_price_total, false)
        } else {
            holder.setGone(R.id.layout_price_total, true)
        }
    }
}
