/*
 * Pages are picked by position, not by title. Positions 0 and 1 are fixed, and every position from
 * 2 up builds a RedPackageTimeOutDelegate. The count follows the list's size, so a longer list
 * repeats the last page type.
 */
package com.jm.ec.ui.personal.redpackage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The three coupon tabs in title order: 未使用, 已使用, 已过期.
 */
class RedPackageParentAdapter(fm: FragmentManager, private val list: List<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> RedPackageUnUseDelegate()
            1 -> RedPackageUsedDelegate()
            else -> RedPackageTimeOutDelegate()
        }
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position]
    }
}
