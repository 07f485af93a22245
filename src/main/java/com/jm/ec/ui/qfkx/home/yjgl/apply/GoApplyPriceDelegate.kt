/*
 * Opens a full-screen page whose title is set in code. Its back arrow pops it, it slides in
 * horizontally, and it reapplies the status bar style whenever it becomes visible.
 */
package com.jm.ec.ui.qfkx.home.yjgl.apply

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import kotlinx.android.synthetic.main.go_apply_price_delegate.view.*
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class GoApplyPriceDelegate : ZenriRioDelegate() {

    override fun setLayout(): Any = R.layout.go_apply_price_delegate

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        mRootView.tvTitle.text = "申请议价"

    }

    private fun initListener() {
        // Pops this page from its own delegate stack.
        mRootView.ivLeft.onClick {
            supportDelegate.pop()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }

    /**
     * Gives this page horizontal slide transitions.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, not only the first, so the status bar is restored
        // after a covering page is popped.
        changeStatusBar(mRootView.status_bar_view)
    }
}
