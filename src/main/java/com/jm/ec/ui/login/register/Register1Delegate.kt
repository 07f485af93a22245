/*
 * Drives the first registration screen. It validates the form locally, asks the server whether the
 * login name is free, and then submits the registration and returns to the previous screen. The
 * registration request is sent only from a successful login-name check (code "200"), so the two
 * calls always run in that order. The send-code button checks the phone number, starts a
 * one-second Timer countdown and requests an SMS. onTimer updates the button label from the shared
 * mCount and re-enables the button when the count runs out, and onDestroy cancels any running
 * Timer.
 */
package com.jm.ec.ui.login.register

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.timer.BaseTimerTask
import com.jm.core.utils.timer.ITimerListener
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.ui.webview.WebViewDelegate

import java.text.MessageFormat
import java.util.Timer
import java.util.WeakHashMap

import kotlinx.android.synthetic.main.delegate_register_1.view.*

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class Register1Delegate : ZenriRioDelegate(), ITimerListener {

    override fun setLayout(): Any = R.layout.delegate_register_1

    /**
     * Non-null only while a countdown runs; onTimer and onDestroy cancel it and set it back to
     * null.
     */
    private var mTimer: Timer? = null
    /**
     * Length of the resend countdown; mCount is reset to it when a countdown ends.
     */
    private val COUNT = 60
    /**
     * Shared countdown value: onClickSendCode hands it to the new BaseTimerTask, and onTimer shows
     * and decrements it.
     */
    private var mCount = COUNT
    private var mTimeTask: BaseTimerTask? = null


    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        mRootView.tvTitle.text = "注册账号"
        initListener()
    }

    private fun initListener() {
        mRootView.ivLeft.onClick {
            // Hides the keyboard before popping so it does not stay open over the previous screen.
            KeyboardUtils.hideSoftInput(proxyActivity)
            supportDelegate.pop()
        }
        mRootView.tv_send_code.onClick {
            onClickSendCode()
        }
        //下一步
        mRootView.tv_go_next.onClick {
            // Only a form that passes every local check goes on to the server requests.
            if (check()) {
                goRegisterInfo()
            }
        }
        mRootView.tv_user_register_rule.onClick {
            supportDelegate.start(WebViewDelegate.create("用户注册协议", JApi.USER_REGISTER_URL))
        }
    }


    private fun goRegisterInfo() {
        //验证登录名是否被占用
        RestClient.builder()
            .url(JApi.CHECK_LOGIN_NAME)
            .params("login_name", mRootView.et_2.text.toString().trim())
            .success { response ->
                JLogger.json(response)
                try {
                    val jsonObject = JSON.parseObject(response)
                    // Any other code is treated as the login name being taken; an unparsable
                    // response or a network failure shows the generic error instead.
                    if ("200" == jsonObject.getString("code")) {
                        registerWithDataOk()
                    } else {
                        ToastUtils.showLong("登录名已被占用，换一个试试~")
                    }
                } catch (e: Exception) {
                    showErrorMsg()
                }
            }.failure {
                showErrorMsg()
            }
            .build()
            .post()

    }


    private fun registerWithDataOk() {
        //请求注册接口
        RestClient.builder()
            .url(JApi.GO_REGISTER_NEW)
            .params(registerParams())
            .success { response ->
                JLogger.json(response)
                try {
                    val jsonObject = JSON.parseObject(response)
                    if ("200" == jsonObject.getString("code")) {
                        ToastUtils.showShort("注册成功，请登录~")
                        // Company name and mobile are read from the form again at this point and
                        // stored through LoginHelper.
                        LoginHelper.saveRegisterCompanyName(mRootView.et_1.text.toString().trim())
                        LoginHelper.saveRegisterMobile(mRootView.et_3.text.toString().trim())
                        // The pop is delayed 888 ms so the success toast appears before the screen
                        // closes.
                        ZenriRio.getHandler().postDelayed({
                            supportDelegate.pop()
                        },888)

                    } else {
                        // For a non-200 code, the server's msg text is shown as is.
                        ToastUtils.showShort(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {
                    showErrorMsg()
                }
            }.failure {
                showErrorMsg()
            }
            .build()
            .post()
    }

    /**
     * Keys are the field names sent to the register endpoint; et_6, the confirmation password, is
     * checked locally but not sent.
     */
    private fun registerParams(): WeakHashMap<String, Any> {
        val params = WeakHashMap<String, Any>()
        params["company_name"] = mRootView.et_1.text.toString().trim()
        params["login_name"] = mRootView.et_2.text.toString().trim()
        params["mobile"] = mRootView.et_3.text.toString().trim()
        params["msgcode"] = mRootView.et_4.text.toString().trim()
        params["password"] = mRootView.et_5.text.toString().trim()
        return params
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears. Length
     * checks use the untrimmed text: a 5-character name with a trailing space has length 6 and
     * passes, and it is then sent trimmed.
     */
    private fun check(): Boolean {
        if (TextUtils.isEmpty(mRootView.et_1.text.toString().trim())) {
            ToastUtils.showLong("请输入公司名称")
            return false
        }
        if (TextUtils.isEmpty(mRootView.et_2.text.toString().trim())) {
            ToastUtils.showLong("请输入用户名")
            return false
        }
        if (mRootView.et_2.text.toString().length < 6 || mRootView.et_2.text.toString().length > 20) {
            ToastUtils.showLong("请输入6-16位的用户名")
            return false
        }
        if (TextUtils.isEmpty(mRootView.et_5.text.toString().trim())) {
            ToastUtils.showLong("请设置密码")
            return false
        }
        if (mRootView.et_5.text.toString().length < 6 || mRootView.et_5.text.toString().length > 20) {
            ToastUtils.showLong("请输入6-20位的密码")
            return false
        }
        if (TextUtils.isEmpty(mRootView.et_6.text.toString().trim())) {
            ToastUtils.showLong("请再次输入密码")
            return false
        }
        if (mRootView.et_6.text.toString().length < 6 || mRootView.et_6.text.toString().length > 20) {
            ToastUtils.showLong("请输入6-20位的密码")
            return false
        }
        // Compared after trimming, so "abc123 " and "abc123" count as equal.
        if (mRootView.et_6.text.toString().trim() != mRootView.et_5.text.toString().trim()) {
            ToastUtils.showLong("确认密码有误,请重新输入")
            return false
        }
        if (TextUtils.isEmpty(mRootView.et_3.text.toString().trim())) {
            ToastUtils.showLong("请输入手机号码")
            return false
        }
        if (TextUtils.isEmpty(mRootView.et_4.text.toString().trim())) {
            ToastUtils.showLong("请输入验证码")
            return false
        }
        // The agreement checkbox must be ticked before anything is sent.
        if (!mRootView.check_box.isChecked) {
            ToastUtils.showShort("请先阅读并同意该协议")
            return false
        }
        return true
    }

    private fun onClickSendCode() {
        //验证手机号
        if (checkCodeValue()) {
            // The button is made unclickable before the timer starts so a second tap cannot start
            // another Timer; onTimer makes it clickable again at the end.
            mRootView.tv_send_code.isClickable = false
            mTimer = Timer()
            // mCount equals COUNT on the first run and is reset to COUNT whenever a countdown
            // ends.
            mTimeTask = BaseTimerTask(this, mCount)
            if (mTimer != null) {
                mRootView.tv_send_code.isClickable = false
                // First tick at once, then one every 1000 ms.
                mTimer!!.schedule(mTimeTask, 0, 1000)
                //发送手机验证码
                sendCodeTask()
            }
        }
    }

    private fun sendCodeTask() {
        // The countdown was already started by onClickSendCode and keeps running whatever this
        // request returns.
        RestClient.builder()
            .url(JApi.SEND_SMS_NEW)
            .params("mobile", mRootView.et_3.text.toString().trim())
            .loader(requireContext())
            .success { response -> handleSendCode(response) }
            .build()
            .post()
    }

    private fun handleSendCode(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            if ("200" == jsonObject.getString("code")) {
                ToastUtils.showShort("短信发送成功")
            } else {
                ToastUtils.showShort("短信发送失败，请稍后再试")
            }
        } catch (e: Exception) {
            // A response that cannot be parsed only prints the stack trace, with no toast.
            e.printStackTrace()
        }
    }

    private fun checkCodeValue(): Boolean {
        val phone: String = mRootView.et_3.text.toString()
        // Trims every character up to the space code point, control characters included. The
        // number must then be 11 characters starting with 1: 13800000000 passes, while 1380000000
        // fails.
        val trim = phone.trim { it <= ' ' }.toString()
        if (trim.length != 11 || !trim.startsWith("1")) {
            ToastUtils.showShort("请填写正确的手机号")
            // Clearing and then requesting focus puts the cursor back into the phone field.
            mRootView.et_3.clearFocus()
            mRootView.et_3.requestFocus()
            return false
        }

        return true
    }


    override fun onTimer() {
        // View updates are posted to the UI thread, because java.util.Timer runs its tasks on its
        // own background thread.
        proxyActivity.runOnUiThread {
            if (mRootView.tv_send_code != null) {
                // The label shows the value before it is decremented. The first call shows 60s;
                // the call that shows 0s drops mCount to -1 and ends the countdown, so 61 labels
                // are shown in all.
                mRootView.tv_send_code.text = MessageFormat.format("重新发送 ({0}s)", mCount)
                mCount--
                if (mCount < 0) {
                    if (mTimer != null) {
                        // Reset so the next send starts again from COUNT.
                        mCount = COUNT
                        mTimer!!.cancel()
                        mTimer=null
                        mRootView.tv_send_code.text = "重新发送"
                        mRootView.tv_send_code.isClickable = true
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from touching this screen's views after it is destroyed.
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Fragmentation calls this on every return to the screen, so the status bar is reapplied
        // each time.
        changeStatusBar(mRootView.status_bar_view)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

}
