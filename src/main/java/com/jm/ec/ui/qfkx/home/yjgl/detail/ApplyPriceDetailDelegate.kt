/*
 * Shows the price-negotiation detail screen. Once the view is bound, it sets the title and makes
 * the back arrow pop this fragment off the stack. The screen slides in and out horizontally, and
 * the status bar is restyled whenever the screen becomes visible.
 */
package com.jm.ec.ui.qfkx.home.yjgl.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.sdk15.listeners.onClick

class ApplyPriceDetailDelegate : ZenriRioDelegate() {

    override fun setLayout(): Any? {
        return R.layout.apply_price_detail_delegate
    }


    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "议价详情"
    }

    private fun initListener() {
        // Pops only this fragment, returning to whichever screen started it, such as the list
        // screen.
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

    }

    override fun onCreateFragmentAnimator(): FragmentAnimator? {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, not only the first show, so the status bar is
        // restyled again after a screen pushed on top is popped.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
