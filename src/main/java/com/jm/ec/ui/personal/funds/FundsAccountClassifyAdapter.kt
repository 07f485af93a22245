/*
 * Page count and titles come from the list passed in. Each position builds its page from the title
 * at that index, so pages and tabs stay in the same order.
 */
package com.jm.ec.ui.personal.funds

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One FundsAccountListDelegate per title ("账户余额", "返利款"); the title also picks the list.
 */
class FundsAccountClassifyAdapter(fm: FragmentManager, private val list: List<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return FundsAccountListDelegate.create(list[position])
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position]
    }
}
