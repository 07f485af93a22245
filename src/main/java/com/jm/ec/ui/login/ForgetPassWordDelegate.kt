/*
 * Shows a forgot-password screen with a title, a back button that pops it from the delegate stack,
 * and a help link. The help link asks for CALL_PHONE and then opens the dialer with a fixed
 * number. It uses a horizontal slide animation and adjusts the status bar each time the screen
 * becomes visible.
 */
package com.jm.ec.ui.login

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.utils.permission.askPermission
import com.jm.ec.R
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

/**
 * @Description: 忘记密码
 */
class ForgetPassWordDelegate : ZenriRioDelegate() {
    override fun setLayout(): Any {
        return R.layout.delegate_forget_password
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "忘记密码"
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<TextView>(R.id.tv_ask_help).onClick {
            // The dial intent is built only in the callback passed to askPermission; rational =
            // true with the custom hint supplies the text explaining why the permission is needed.
            askPermission(Manifest.permission.CALL_PHONE, {
                val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:055100000000"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                proxyActivity.startActivity(intent);
            },
                rational = true,
                customRationalHint = "请允许拨打电话权限，联系客服找回密码"
            )
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every onSupportVisible, so the status bar is set again when a screen above this
        // one is popped.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }
}
