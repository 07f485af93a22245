package com.jm.ec.ui.qfkx.home.order

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.jm.ec.ui.qfkx.home.order.child.QfOrderListDelegate

/**
 * One QfOrderListDelegate per order state; the tab title is the state name it lists.
 */
class QfOrderClassifyAdapter(fm: FragmentManager, private val list: List<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return QfOrderListDelegate.create(list[position])
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position]
    }
}
