/*
 * Shows a two-tab screen where a MagicIndicator tab strip drives a ViewPager, with a search box
 * above them. onBindView wires the back, search and clear controls. Each search posts the trimmed
 * keyword on the "ADV_GOODS_LIST_SEARCH" LiveEventBus channel for the list pages to pick up.
 * onLazyInitView later builds the tab strip from titleList and binds it to the pager. It then
 * gives the pager an AdvanceSaleClassifyAdapter built from the same list, so tabs and pages stay
 * equal in number and order. Views are looked up from mRootView on each use rather than cached.
 */
package com.jm.ec.ui.qfkx.advance

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.jm.ui.widget.viewpager.ScaleTransitionPagerTitleView

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.jetbrains.anko.onClick

/**
 * 即将到货与预售商品
 */
class AdvanceSaleParentDelegate : ZenriRioDelegate() {
    /**
     * Index order here is the page order; index 0 is the first tab and first page.
     */
    private val titleList = arrayListOf("即将到货", "预售商品")

    /**
     * Only built here; nothing reads it until onLazyInitView attaches it to the navigator.
     */
    private val createNavigatorAdapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return titleList.size
        }

        // Called once per index in 0 until getCount(), so index always falls within titleList.
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val commonPagerTitleView = ScaleTransitionPagerTitleView(context)
            commonPagerTitleView.text = titleList[index]
            commonPagerTitleView.textSize = 17f
            commonPagerTitleView.normalColor = Color.parseColor("#999797")
            commonPagerTitleView.selectedColor = Color.BLACK
            // Tapping a title moves the pager, and the ViewPagerHelper binding then moves the
            // indicator to match.
            commonPagerTitleView.onClick {
                mRootView.findViewById<ViewPager>(R.id.view_pager).currentItem = index
            }
            return commonPagerTitleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
            // dip2px converts dp to whole pixels before the Float conversion, e.g. 3dp at density
            // 3.0 gives 9px.
            indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
            indicator.lineWidth = UIUtil.dip2px(context, 40.0).toFloat()
            indicator.roundRadius = UIUtil.dip2px(context, 6.0).toFloat()
            indicator.startInterpolator = AccelerateInterpolator()
            indicator.endInterpolator = DecelerateInterpolator(1.2f)
            indicator.setColors(Color.parseColor("#03A9F4"))
            return indicator
        }
    }

    override fun setLayout(): Any {
        return R.layout.delegate_advance_sale_parent
    }

    /**
     * Only listeners are wired here; the pager and tab strip wait for onLazyInitView.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick { supportDelegate.pop() }
        mRootView.findViewById<TextView>(R.id.tv_search).onClick {
            goSearchResult()
        }
        // Clearing the text does not post a new search, so the lists keep the last keyword until
        // the user searches again.
        mRootView.findViewById<ImageView>(R.id.iv_close).onClick {
            mRootView.findViewById<EditText>(R.id.ed_search).setText("")
        }
        mRootView.findViewById<EditText>(R.id.ed_search)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearchResult()
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after the search is posted.
                false
            }
    }

    /**
     * 将搜索关键字发送给商品列表
     */
    private fun goSearchResult() {
        // Trimming means "  abc " is sent as "abc", and input that is only whitespace is still
        // posted rather than skipped.
        val keyWords = mRootView.findViewById<EditText>(R.id.ed_search).text.toString().trim()
        // This is a broadcast with no reply; only observers registered under this exact key
        // receive it.
        LiveEventBus.get<String>("ADV_GOODS_LIST_SEARCH").post(keyWords)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val commonNavigator = CommonNavigator(requireContext())
        commonNavigator.adapter = createNavigatorAdapter
        // The navigator needs its adapter before it is attached, and the indicator needs its
        // navigator before ViewPagerHelper binds scroll events to it.
        mRootView.findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        ViewPagerHelper.bind(
            mRootView.findViewById<MagicIndicator>(R.id.magic_indicator),
            mRootView.findViewById<ViewPager>(R.id.view_pager)
        )
        // childFragmentManager nests the page fragments inside this delegate, and titleList sets
        // how many pages the adapter holds.
        val adapter = AdvanceSaleClassifyAdapter(childFragmentManager, titleList)
        mRootView.findViewById<ViewPager>(R.id.view_pager).adapter = adapter
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, so the status bar is reapplied after other screens
        // change it.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }
}
