/*
 * Home tab of a bottom-navigation container, with a category title strip bound to a ViewPager of
 * category pages, both built from HOME_CLASSIFY_DATA. onBindView shows the indicator and pager and
 * wires the search and fast-purchase clicks. Building the navigator and pager adapter waits until
 * onLazyInitView. The titles, indicator and pages all read the same list, so title index and page
 * index stay aligned.
 */
package com.jm.ec.ui.home

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.BottomEvent
import com.jm.ec.R
import com.jm.ec.app.helper.HOME_CLASSIFY_DATA
import com.jm.ec.app.helper.RequestShopNumHelper
import com.jm.ec.app.helper.toHtml
import com.jm.ec.ui.purchase.search.SearchCoverDelegate
import com.jm.ui.widget.viewpager.ScaleTransitionPagerTitleView

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.jetbrains.anko.onClick

class HomeBottomDelegate: BottomItemDelegate() {

    override fun setLayout() = R.layout.delegate_home

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initUI()
        initListener()
    }

    private fun initUI(){
        mRootView.findViewById<MagicIndicator>(R.id.magic_indicator).visibility = View.VISIBLE
        mRootView.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).visibility = View.VISIBLE
    }

    private fun initListener(){
        mRootView.findViewById<LinearLayout>(R.id.search_layout).onClick {
            // Starts the search cover from the delegate two levels up, so it is pushed on that
            // delegate's stack rather than this tab's.
            getParentDelegate().getParentDelegate().supportDelegate.start(SearchCoverDelegate())
        }

        mRootView.findViewById<TextView>(R.id.tv_fast_purchase).onClick {
            // No navigation happens here; the event goes to the activity-scoped bus, and a
            // subscriber in the same activity handles it.
            EventBusActivityScope.getDefault(activity).post(BottomEvent("ENTER_FAST_PURCHASE_DELEGATE"))
        }
    }

    /**
     * Built when the delegate is constructed, but its lambdas only touch mRootView when called,
     * which is after the view is bound.
     */
    private val createNavigatorAdapter = object : CommonNavigatorAdapter(){
        override fun getCount(): Int = HOME_CLASSIFY_DATA.size

        override fun getTitleView(context: Context, index: Int): IPagerTitleView = ScaleTransitionPagerTitleView(context).apply {
            // Category names pass through toHtml, so markup in them is rendered rather than shown
            // as text.
            text = HOME_CLASSIFY_DATA[index].category_name.toHtml()
            textSize = 18f
            normalColor = Color.parseColor("#999797")
            selectedColor = Color.BLACK
            onClick {
                // Works because title index and page index both come from HOME_CLASSIFY_DATA in
                // the same order.
                mRootView.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = index
            }
        }

        override fun getIndicator(context: Context): IPagerIndicator = LinePagerIndicator(context).apply {
            // MODE_EXACTLY keeps the line at the fixed 30dp width, 3dp high with 6dp rounding,
            // instead of stretching to the title width.
            mode = LinePagerIndicator.MODE_EXACTLY
            lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
            lineWidth = UIUtil.dip2px(context, 30.0).toFloat()
            roundRadius = UIUtil.dip2px(context, 6.0).toFloat()
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)
            setColors(Color.parseColor("#03A9F4"))
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        val commonNavigator = CommonNavigator(requireContext())
        commonNavigator.adapter = createNavigatorAdapter

        // 设置指示器和viewPager绑定
        mRootView.findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Keeps the indicator in step with pager scrolling; the navigator must already be set on
        // the indicator.
        ViewPagerHelper.bind(
                mRootView.findViewById(R.id.magic_indicator),
                mRootView.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        )

        // 加载数据
        val adapter = HomePageFgAdapter(childFragmentManager, HOME_CLASSIFY_DATA)
        mRootView.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).adapter = adapter
        // With the limit equal to the category count, every page stays alive once created; with 5
        // categories, all 5 fragments are kept.
        mRootView.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).offscreenPageLimit = HOME_CLASSIFY_DATA.size

        RequestShopNumHelper.showNumber()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time this tab becomes visible again, so the status bar is reapplied after
        // returning from other screens.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
