/*
 * Runs the change-password screen. It checks the three password fields in order, posts the old and
 * new password to the change endpoint, and reads the JSON reply. When the reply succeeds, it
 * clears the stored login, tells the activity-scoped event bus, and swaps itself for the login
 * screen. onBindView fills the title and account line first and then wires the back and confirm
 * taps.
 */
package com.jm.ec.ui.personal.password

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.GoLoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.ui.login.EcLoginDelegate
import com.xw.repo.XEditText
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class ChangePasswordDelegate : ZenriRioDelegate() {
    /**
     * Set only when the host activity implements ILauncherListener, and null otherwise.
     */
    private var launcherListener: ILauncherListener? = null
    private fun initListener() {

        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        mRootView.findViewById<TextView>(R.id.tv_confirm_change).onClick {
            // The checks run in a fixed order: old, new, confirm, then matching. The first failure
            // shows its toast and stops the tap. Each value is trimmed, so a field holding only
            // spaces counts as empty.
            if (TextUtils.isEmpty(mRootView.findViewById<XEditText>(R.id.et_old_password).text.toString().trim())) {
                ToastUtils.showShort("请输入原密码")
                return@onClick
            }
            if (TextUtils.isEmpty(mRootView.findViewById<XEditText>(R.id.et_new_password).text.toString().trim())) {
                ToastUtils.showShort("请输入新密码")
                return@onClick
            }
            if (TextUtils.isEmpty(mRootView.findViewById<XEditText>(R.id.et_confirm_password).text.toString().trim())) {
                ToastUtils.showShort("请再次确认新密码")
                return@onClick
            }
            // Both values are compared after trimming, so "abc " and "abc" count as equal.
            if (mRootView.findViewById<XEditText>(R.id.et_new_password).text.toString().trim() != mRootView.findViewById<XEditText>(
                    R.id.et_confirm_password
                ).text.toString().trim()
            ) {
                ToastUtils.showShort("两次密码不一致，请检查")
                return@onClick
            }
            changePasswordWithInput()

        }

    }

    /**
     * The fields are read again when the request is built, and their trimmed values are sent. Only
     * a success callback is attached to this request.
     */
    private fun changePasswordWithInput() {
        RestClient
            .builder()
            .url(JApi.MY_CHANGE_PSD)
            .params("old", mRootView.findViewById<XEditText>(R.id.et_old_password).text.toString().trim())
            .params("password", mRootView.findViewById<XEditText>(R.id.et_new_password).text.toString().trim())
            .success { response ->
                handlePsdInfo(response)
            }
            .build()
            .post()
    }

    private fun handlePsdInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            // The code is compared as a string. A "200" reply whose msg is the failure text "修改失败"
            // only shows that toast and keeps the user on this screen.
            if ("200" == jsonObject.getString("code")) {
                ToastUtils.showLong(jsonObject.getString("msg"))

                if (jsonObject.getString("msg") != "修改失败") {
                    // The steps run in this order: the GoLoginEvent is posted, the token and
                    // member id are blanked, and then startWithPop replaces this screen, so Back
                    // cannot return to it.
                    EventBusActivityScope.getDefault(proxyActivity).post(GoLoginEvent())
                    LoginHelper.saveToken("")
                    LoginHelper.saveMemberMoldId("")
                    supportDelegate.startWithPop(EcLoginDelegate())
                }
            } else {
                ToastUtils.showLong(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
            // malformed responses are ignored
        }


    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun setLayout(): Any {
        return R.layout.delegate_change_passwod
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        // initView runs before initListener, and both read views from mRootView.
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "修改密码"
        mRootView.findViewById<TextView>(R.id.tv_login_name).text = "登录账号:" + LoginHelper.loginAccount()

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the screen becomes visible again, so the status bar view is adjusted
        // after returning from another screen too.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }


}
