/*
 * Screen that hosts the coupon tabs: it sets the title, makes the back icon pop this screen, and
 * puts one pager page per status under a fixed tab bar. The pages come from
 * RedPackageParentAdapter built on the child fragment manager, and the status bar is restyled each
 * time the screen becomes visible.
 */
package com.jm.ec.ui.personal.redpackage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class RedPackageParentDelegate : ZenriRioDelegate() {

    override fun setLayout() = R.layout.delegate_red_package_parent

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "红包卡券"

        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            // pop() removes this screen from the fragment stack, returning to the previous screen.
            supportDelegate.pop()
        }
    }

    private fun initListener() {
        // The three labels are added in order, so tab order follows this list.
        val mList = arrayListOf<String>()

        mList.add("未使用")
        mList.add("已使用")
        mList.add("已过期")

        // Using childFragmentManager ties the pages' fragments to this screen's lifecycle instead
        // of the activity's.
        val mAdapter = RedPackageParentAdapter(childFragmentManager, mList)
        mRootView.findViewById<ViewPager>(R.id.view_pager).adapter = mAdapter
        // A limit of 3 keeps all three tabs loaded, so switching tabs does not rebuild the pages
        // or their lists.
        mRootView.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        // Tabs are created from the pager adapter, which is why the adapter has to be set before
        // this call.
        mRootView.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(mRootView.findViewById<ViewPager>(R.id.view_pager))
        // Fixed mode spreads the three tabs evenly across the width instead of scrolling.
        mRootView.findViewById<TabLayout>(R.id.tab_layout).tabMode = TabLayout.MODE_FIXED
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    override fun onSupportVisible() {
        super.onSupportVisible()
        // This runs on every return to the screen, not just the first, so the status bar is
        // reapplied after other screens change it.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }


}
