/*
 * Supplies the order pages to the ViewPager, one per title. getItem creates a
 * MultipleOrderListDelegate or an OrderListDelegate for that index, depending on
 * LoginHelper.isMultipleStoreAccount. The title list gives both the page count and each tab's
 * label.
 */
package com.jm.ec.ui.personal.order

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.jm.core.helper.LoginHelper
import com.jm.ec.ui.personal.order.all.OrderListDelegate
import com.jm.ec.ui.personal.order.multiple.MultipleOrderListDelegate

class OrderClassifyAdapter(fm: FragmentManager?, private val list: List<String>) : FragmentPagerAdapter(fm!!) {


    override fun getItem(position: Int): Fragment {
        return if (LoginHelper.isMultipleStoreAccount()) {
            MultipleOrderListDelegate.create(position)
        }else {
            OrderListDelegate.create(position)
        }
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position]
    }
}
