/*
 * Supplies pager tabs from a list of titles, where each title serves both as the page title and as
 * the key that picks its fragment.
 */
package com.jm.ec.ui.qfkx.advance

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.jm.ec.ui.home.hdcx.PromoteActCommonDelegate

class AdvanceSaleClassifyAdapter(fm: FragmentManager?, private val list: MutableList<String>)
    : FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        val type = list[position]
        // Two literal titles map to dedicated goods-list delegates; any other title builds a
        // PromoteActCommonDelegate from that title.
        if (type == "预售商品") {
            return AdvanceSaleGoodsListDelegate()
        } else if (type == "即将到货") {
            return AdvanceSaleGoodsListDelegate1()
        }
        return PromoteActCommonDelegate.create(list[position])
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position]
    }
}
