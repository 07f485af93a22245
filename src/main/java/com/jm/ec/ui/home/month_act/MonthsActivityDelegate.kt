/*
 * Shows one month-activity screen as tabs over pages. The code and title come from the arguments
 * that create stores and onCreate reads. On the first lazy init the code is posted to the
 * type-list endpoint. A "200" reply rebuilds classifyList, which feeds both the tab navigator
 * (createNavigatorAdapter) and the MonthActFgAdapter pages, and ViewPagerHelper binds the two. The
 * list has to be filled before the navigator is attached, because the navigator's adapter reads
 * classifyList on every call.
 */
package com.jm.ec.ui.home.month_act

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.toHtml
import com.jm.ec.ui.home.HomeClassifyEntity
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

class MonthsActivityDelegate : ZenriRioDelegate() {

    /**
     * Set in onCreate, so any read before onCreate throws; after it the value is never null, only
     * possibly "".
     */
    private lateinit var code: String
    private  var title: String = ""
    /**
     * Replaced, not cleared, on each "200" reply; the navigator adapter reads this field live,
     * while the page adapter keeps the list instance it was given.
     */
    var classifyList: ArrayList<HomeClassifyEntity> = arrayListOf()

    override fun setLayout() = R.layout.delegate_qf_month_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle, a missing key or a non-String value all end up as "".
        code = arguments?.get(ARGS_ID) as? String ?: ""
        title = arguments?.get(ARGS_TITLE) as? String ?: ""
    }

    /**
     * Only fills views that need no network data; the tab content arrives later through
     * fetchTypeListData.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick { supportDelegate.pop() }
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = title
    }

    /**
     * The request is made here rather than in onBindView, so it waits until the fragment is first
     * made visible.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchTypeListData()
    }

    /**
     * Only a success callback is attached, so on a failed request the tabs and pages stay empty.
     */
    private fun fetchTypeListData() {
        RestClient.builder()
                .url(JApi.QF_MONTH_ACT_TYPE_LIST)
                .params("code", code)
                .success {
                    handleDetailInfo(it)
                }
                .build()
                .post()
    }

    /**
     * Any exception from parsing or binding is caught and ignored, so a reply that lacks "data" or
     * is not JSON leaves the screen as it was.
     */
    private fun handleDetailInfo(response: String?) {
        JLogger.json(response)
        try {
            val detailObject = JSON.parseObject(response)
            if ("200" == detailObject.getString("code")) {
                // A fresh list per reply means a page adapter made from an earlier reply keeps its
                // own list.
                classifyList = arrayListOf()
                val jsonArray = detailObject.getJSONArray("data")
                for (i in 0 until jsonArray.size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val id = jsonObject.getString("id")
                    val title = jsonObject.getString("title")
                    classifyList.add(HomeClassifyEntity(id, title))
                }
                // Created only after classifyList is filled, because getCount and getTitleView
                // index into it when the navigator lays out.
                val commonNavigator = CommonNavigator(requireContext())
                commonNavigator.adapter = createNavigatorAdapter
                mRootView.findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
                // Forwards the pager's scroll and selection events to the indicator, so swiping
                // moves the tab underline.
                ViewPagerHelper.bind(mRootView.findViewById<MagicIndicator>(R.id.magic_indicator), mRootView.findViewById<ViewPager>(R.id.view_pager))
                val adapter = MonthActFgAdapter(childFragmentManager, classifyList)
                mRootView.findViewById<ViewPager>(R.id.view_pager).adapter = adapter
                // The limit equals the tab count, so once pages are created none of them are
                // destroyed off screen; with 5 tabs the limit is 5.
                mRootView.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = classifyList.size
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    private val createNavigatorAdapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return classifyList.size
        }

        // index is the tab position and matches the pager page of the same index in classifyList.
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val titleView = ScaleTransitionPagerTitleView(context)
            titleView.text = classifyList[index].category_name.toHtml()
            titleView.textSize = 16F
            titleView.normalColor = Color.parseColor("#333333")
            titleView.selectedColor = Color.parseColor("#03A9F4")
            // Tapping a tab only changes the pager page; the indicator follows through the
            // ViewPagerHelper binding.
            titleView.onClick {
                mRootView.findViewById<ViewPager>(R.id.view_pager).currentItem = index
            }
            return titleView as IPagerTitleView
        }

        override fun getIndicator(context: Context?): IPagerIndicator? {
            val indicator = LinePagerIndicator(context)
            // MODE_EXACTLY draws a fixed 60dp line whatever the title width; the height is 3dp and
            // the corner radius is 6dp, all converted to pixels.
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
            indicator.lineWidth = UIUtil.dip2px(context, 60.0).toFloat()
            indicator.roundRadius = UIUtil.dip2px(context, 6.0).toFloat()
            indicator.startInterpolator = AccelerateInterpolator()
            indicator.endInterpolator = DecelerateInterpolator(2.0f)
            indicator.setColors(Color.parseColor("#03A9F4"))
            return indicator
        }

    }

    companion object {
        private const val ARGS_ID = "ARGS_ID"
        private const val ARGS_TITLE = "ARGS_TITLE"
        /**
         * Stores code and name under the same keys that onCreate reads back.
         */
        fun create(code: String,name:String): MonthsActivityDelegate {
            val delegate = MonthsActivityDelegate()
            val bundle = Bundle()
            bundle.putString(ARGS_ID, code)
            bundle.putString(ARGS_TITLE, name)
            delegate.arguments = bundle
            return delegate
        }
    }
}
