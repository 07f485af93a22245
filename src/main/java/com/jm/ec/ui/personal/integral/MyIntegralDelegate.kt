/*
 * Shows a list screen with a back button and a title, using MyIntegralAdapter in a RecyclerView
 * with a thin divider. onBindView first builds the list, then wires the back button, title and
 * SmartRefreshLayout; onLazyInitView later attaches an empty view to the same adapter. The page
 * counter is reset to 1 on refresh and incremented on load more. Both gestures are switched off
 * here, and each handler only adjusts the counter and ends its own animation.
 */
package com.jm.ec.ui.personal.integral

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class MyIntegralDelegate : ZenriRioDelegate() {
    /**
     * Created on first access and then shared by initView and onLazyInitView, so both work on one
     * adapter instance.
     */
    private val integralAdapter by lazy { MyIntegralAdapter(R.layout.item_integral_list) }
    /**
     * Starts at 1; the refresh listener resets it to 1 and the load-more listener adds 1 per call.
     */
    private var page: Int = 1

    override fun setLayout() = R.layout.delegate_my_integral

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "会员积分"
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableHeaderTranslationContent(true)
        // With load more and refresh both disabled, user pulls do not trigger the two listeners
        // below while these flags stay false.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableRefresh(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            page=1
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            page++
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
        }
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = integralAdapter
            // A 1dp light grey line, inset 15dp on the left and 0 on the right; dp2px converts
            // both sizes to pixels for the screen density.
            addItemDecoration(HorizontalDividerItemDecoration.Builder(requireContext())
                    .color(Color.parseColor("#F1F1F1"))
                    .size(ConvertUtils.dp2px(1f))
                    .margin(ConvertUtils.dp2px(15f), 0)
                    .build())
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Passing the RecyclerView as parent lets the empty layout inflate with its layout params;
        // it is shown while the adapter holds no items.
        integralAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById(R.id.recycler_common))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, not only the first, handing the status bar spacer
        // view to changeStatusBar.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
