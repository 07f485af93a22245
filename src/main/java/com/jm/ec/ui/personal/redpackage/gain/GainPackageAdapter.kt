/*
 * Fills one coupon row from a PackageInfoEntity. The price field shows either a fixed amount or a
 * discount, depending on coupon_type. The condition line follows full_amount, and the button label
 * follows hasGained.
 */
package com.jm.ec.ui.personal.redpackage.gain

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.personal.redpackage.PackageInfoEntity

class GainPackageAdapter(layoutResId:Int): BaseQuickAdapter<PackageInfoEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: PackageInfoEntity){
        setDINTypeface(holder.getView(R.id.tv_red_package_price))
        holder.setText(R.id.tv_red_package_price, item.reduce_money)
        // When coupon_type is 1, setGone gets true for t1 and the price keeps reduce_money. For
        // any other type it gets false and the price is replaced, so a discount of 8.5 shows 8.5折.
        if (item.coupon_type==1){
            holder.setGone(R.id.t1,true)
        }else{
            holder.setGone(R.id.t1,false)
            holder.setText(R.id.tv_red_package_price, "${item.discount}折")
        }
        // This is an exact string match, so "0" or "0.0" would still show the 满…元可用 text.
        if (item.full_amount=="0.00"){
            holder.setText(R.id.tv_red_package_use_condition, "无门槛使用")
        }else{
            holder.setText(R.id.tv_red_package_use_condition, "满"+ item.full_amount+"元可用")
        }
        holder.setText(R.id.tv_red_package_use_introduce, item.tips)
        holder.setText(R.id.tv_red_package_use_date, "${item.start_date} - ${item.end_date}")
        // Clicks on this button reach the adapter's child-click listener, which claims or uses the
        // coupon.
        holder.addOnClickListener(R.id.tv_get_red_package)
        if(item.hasGained) {
            holder.setText(R.id.tv_get_red_package,"立即使用")
        }else {
            holder.setText(R.id.tv_get_red_package, "立即领取")
        }
    }


}
