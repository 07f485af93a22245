/*
 * Hosts the funds account screen: a back button, a fixed title, and a tab strip bound to a
 * ViewPager whose pages come from FundsAccountClassifyAdapter built over titleList.
 */
package com.jm.ec.ui.personal.funds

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

/**
 * 资金账户父级
 */
class FundsAccountParentDelegate : ZenriRioDelegate() {

    override fun setLayout() = R.layout.delegate_funds_account_parent

    /**
     * Two page titles handed to the pager adapter; their count also sets the offscreen page limit.
     */
    private val titleList = arrayListOf<String>("账户余额", "返利款")

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {

        initView()
        initListener()
    }

    private fun initListener() {
        //设置返回
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
    }

    private fun initView() {
        //设置标题栏标题
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "资金账户"

        //设置分类适配器
        val classifyAdapter = FundsAccountClassifyAdapter(childFragmentManager, titleList)
        mRootView.findViewById<ViewPager>(R.id.view_pager).adapter = classifyAdapter
        // A limit equal to the page count keeps both pages attached, so switching tabs keeps their
        // loaded lists.
        mRootView.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = titleList.size
        // setupWithViewPager creates one tab per adapter page and takes labels from the adapter's
        // page titles; MODE_FIXED then spreads the tabs evenly across the width.
        mRootView.findViewById<TabLayout>(R.id.magic_indicator).setupWithViewPager(mRootView.findViewById<ViewPager>(R.id.view_pager))
        mRootView.findViewById<TabLayout>(R.id.magic_indicator).tabMode = TabLayout.MODE_FIXED
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the page becomes visible again, not only on the first bind.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }

}
