/*
 * A registration screen fragment that shows its layout, sets the title, and wires two click
 * listeners. The back arrow pops this screen off the stack. The finish button calls startWithPop,
 * which opens EcBottomDelegate and removes this screen. Each time the screen becomes visible, it
 * reapplies the status bar styling to status_bar_view.
 */
package com.jm.ec.ui.login.register

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jm.core.delegates.ZenriRioDelegate
import com.jm.ec.R
import com.jm.ec.ui.EcBottomDelegate

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 *
 * 注册3-资质管理
 */
class RegisterManager3Delegate: ZenriRioDelegate() {

    override fun setLayout(): Any = R.layout.delegate_register_manager_3

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {

        mRootView.findViewById<TextView>(R.id.tvTitle).text = "资质管理"

        initListener()
    }


    private fun initListener() {

        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        mRootView.findViewById<TextView>(R.id.tv_go_finish).onClick {
            //返回首页
            supportDelegate.startWithPop(EcBottomDelegate())
        }
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        // This runs here rather than in onBindView, so the styling is reapplied every time this
        // screen becomes visible again.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }



    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
}
