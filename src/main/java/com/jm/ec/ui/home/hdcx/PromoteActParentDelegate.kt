/*
 * Hosts two promotion tabs in a ViewPager linked to a TabLayout, each page supplied by
 * PromoteActClassifyAdapter. The back icon pops this delegate, and the status bar view is adjusted
 * each time the page becomes visible.
 */
package com.jm.ec.ui.home.hdcx

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R

import org.jetbrains.anko.onClick

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * 活动促销 采满有礼
 */
class PromoteActParentDelegate : ZenriRioDelegate() {
     /**
      * These labels set both the tab titles and the page count handed to the pager adapter.
      */
     private  val titleList= arrayListOf( "单品特价", "采满有礼")
    override fun setLayout(): Any {
        return R.layout.delegate_promote_activity_parent
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "活动促销"
        val pagerAdapter = PromoteActClassifyAdapter(childFragmentManager, titleList)
        mRootView.findViewById<ViewPager>(R.id.view_pager).adapter=pagerAdapter
        // Using the title count as the offscreen limit keeps every tab's page alive, so switching
        // tabs does not rebuild or reload them.
        mRootView.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit=titleList.size
        mRootView.findViewById<TabLayout>(R.id.magic_indicator)
            .setupWithViewPager(mRootView.findViewById<ViewPager>(R.id.view_pager))
        // Fixed mode spreads the tabs evenly across the width instead of scrolling.
        mRootView.findViewById<TabLayout>(R.id.magic_indicator).tabMode=TabLayout.MODE_FIXED
    }

    /**
     * Pages pushed from this delegate slide in horizontally.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }
}
