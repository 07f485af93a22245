/*
 * Supplies one fragment per tab title: 套餐促销 gets the package-deal page, and every other title gets
 * a common page built from that title. The titles also serve as page titles, and the
 * FragmentManager must be non-null.
 */
package com.jm.ec.ui.home.hdcx

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PromoteActClassifyAdapter(
    fm: FragmentManager?,
    private val list: MutableList<String>
) : FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment {
        return when (list[position]) {
            "套餐促销" -> {
                PromoteActPackedDelegate()
            }
            else -> PromoteActCommonDelegate.create(list[position])
        }
    }

    override fun getCount() = list.size

    override fun getPageTitle(position: Int): CharSequence {
        return list[position]
    }
}
