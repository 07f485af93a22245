/*
 * Shows a list screen whose RecyclerView uses MyIntegralAdapter inside a SmartRefreshLayout with
 * both pull gestures off. onBindView sets up the list and the header bar, onLazyInitView gives the
 * same list an empty-state layout, and the back arrow pops this delegate.
 */
package com.jm.ec.ui.personal.company.area

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.jm.ec.ui.personal.integral.MyIntegralAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * use: 我的分销区域
 */
class MySaleAreaDelegate : ZenriRioDelegate() {

    override fun setLayout() = R.layout.delegate_my_sale_area
    /**
     * Built on first use in initView, so the adapter already exists when onLazyInitView gives it
     * an empty view.
     */
    private val integralAdapter by lazy {
        MyIntegralAdapter(R.layout.item_integral_list)
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }


    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(requireContext())
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).adapter = integralAdapter
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "我的分销区域"

        // Content still moves with the header, but with refresh and load-more disabled neither
        // gesture starts loading.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableHeaderTranslationContent(true)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableRefresh(false)
    }

        override fun onLazyInitView(savedInstanceState: Bundle?) {
            super.onLazyInitView(savedInstanceState)
            // The empty layout is inflated with the list as its parent and shows while the adapter
            // holds no rows.
            integralAdapter.setEmptyView(R.layout.layout_empty_working_view, mRootView.findViewById<RecyclerView>(R.id.recycler_common))
        }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the screen becomes visible again, not only the first time, for example
        // after a child screen pops.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }
}
