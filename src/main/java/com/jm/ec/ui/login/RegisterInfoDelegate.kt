/*
 * Collects the first page of a pharmacy account registration form, runs a 60-second resend
 * countdown for the SMS code button, and passes the entered values to the picture-upload screen.
 * Clicks on the views from `initListener` drive everything: the code button checks the phone
 * number and starts a `Timer`, the next button runs `check` and then `goNextDelegate`, and the two
 * rows open pickers that write into `tv_select_1` and `tv_select_10`. `mTimer`, `mTimeTask` and
 * `mCount` are shared between `onClickSendCode`, `onTimer` and `onDestroy`. While the screen is
 * started it listens for `GoLoginEvent` and closes itself when one arrives.
 */
package com.jm.ec.ui.login

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.GoLoginEvent
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.timer.BaseTimerTask
import com.jm.core.utils.timer.ITimerListener
import com.jm.ec.R
import com.jm.ec.app.helper.MEDICINE_COMPANY_TYPE
import com.jm.ui.widget.AddressPickerDialog
import com.jm.ui.widget.SinglePickerDialog

import java.text.MessageFormat
import java.util.Timer

import kotlinx.android.synthetic.main.delegate_register_info.view.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick

/**
 * 类描述：注册
 *
 */
class RegisterInfoDelegate : ZenriRioDelegate(), ITimerListener {

    /**
     * Non-null only while a countdown runs; `onTimer` and `onDestroy` cancel it and set it back to
     * null.
     */
    private var mTimer: Timer? = null
    private val COUNT = 60
    /**
     * Seconds left in the current countdown; `onTimer` puts it back to `COUNT` when a run ends.
     */
    private var mCount = COUNT
    /**
     * Set afresh on each send; it gets `this` as its listener and the current `mCount`.
     */
    private lateinit var mTimeTask: BaseTimerTask

    override fun setLayout(): Any {
        return R.layout.delegate_register_info
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        mRootView.tvTitle.text = "注册新账号"

        initListener()
    }

    /**
     * Registers every click handler on the root view, so it must run after the layout is bound, as
     * `onBindView` does.
     */
    private fun initListener(){
        mRootView.ivLeft.onClick {
            KeyboardUtils.hideSoftInput(proxyActivity)
            supportDelegate.pop()
        }

        mRootView.tv_send_code.onClick { onClickSendCode() }

        mRootView.tv_go_next.onClick {
            if(check()){
                goNextDelegate()
            }
        }

        mRootView.r_layout_1.onClick { singlePicker() }
        mRootView.r_layout_10.onClick { addressPicker() }
    }

    /**
     * 发送验证码
     */
    private fun onClickSendCode() {
        // Disabling the button before the timer starts means a second tap cannot start a second
        // overlapping countdown.
        if(checkCodeValue()){
            mRootView.tv_send_code.isClickable = false

            mTimer = Timer()
            mTimeTask = BaseTimerTask(this, mCount)
            mTimer?.let {
                mRootView.tv_send_code.isClickable = false
                // Zero delay and a 1000 ms period make the first tick happen at once, so the label
                // changes as soon as the button is tapped.
                it.schedule(mTimeTask, 0, 1000)
                sendCodeTask()
            }
        }
    }

    private fun sendCodeTask() {
    }

    /**处理发送验证码的结果*/
    private fun handleSendCode(response: String?) {
        JLogger.json(response)
        try {
            if(JSON.parseObject(response).getString("result") == "1"){
                ToastUtils.showShort("短信发送成功")
            }else{
                ToastUtils.showShort("短信发送失败，请稍后再试")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorMsg()
        }
    }

    /**检查手机号码输入格式*/
    private fun checkCodeValue():Boolean{
        var phone = mRootView.et_3.text.toString()
        // Trims every character up to and including space at both ends, so "  13800000000 "
        // becomes an 11-character number.
        phone = phone.trim { it <= ' ' }
        // Only length (at least 11) and a leading "1" are tested; a failing value clears the field
        // and moves focus back to it.
        if(phone.length < 11 || !phone.startsWith("1")){
            ToastUtils.showShort("请填写正确的手机号")
            mRootView.et_3.setText("")
            mRootView.et_3.clearFocus()
            mRootView.et_3.requestFocus()
            return false
        }
        return true
    }

    /**去下一个页面*/
    private fun goNextDelegate(){
        // The keys here are the field names that `RegisterPictureDelegate.create` receives as one
        // JSON string; the confirm-password field `et_6` is not sent.
        var jsonObject = JSONObject()
        jsonObject.put("shop_type", getIdByShopName())
        jsonObject.put("login_name", mRootView.et_2.text.toString().trim())
        jsonObject.put("mobile", mRootView.et_3.text.toString().trim())
        jsonObject.put("msgcode", mRootView.et_4.text.toString().trim())
        jsonObject.put("password", mRootView.et_5.text.toString().trim())
        jsonObject.put("contacter", mRootView.et_7.text.toString().trim())
        jsonObject.put("company_name", mRootView.et_8.text.toString().trim())
        jsonObject.put("company_person", mRootView.et_9.text.toString().trim())
        // Holds the comma-joined names written by `addressPicker`, since `check` has already
        // rejected the prompt text.
        jsonObject.put("location", mRootView.tv_select_10.text.toString().trim())//省-市-区
        jsonObject.put("address", mRootView.et_11.text.toString().trim())
        // `check` does not test the invite field, so this value may be an empty string.
        jsonObject.put("invite", mRootView.et_12.text.toString().trim())

        KeyboardUtils.hideSoftInput(proxyActivity)

        supportDelegate.start(RegisterPictureDelegate.create(jsonObject.toString()))
    }

    /**获取企业类型对应的数字*/
    private fun getIdByShopName():String{
        val shopName = mRootView.tv_select_1.text
        // Maps the picked company type to its code, for example "连锁药店" gives "2"; any other text
        // falls back to "1".
        return when (shopName) {
            "单体药店" -> "1"
            "连锁药店" -> "2"
            "医疗诊所" -> "3"
            else -> {
                "1"
            }
        }
    }

    /**地址选择器*/
    private fun addressPicker() {
        // A null entity is appended as the text "null", so the result is always three parts
        // separated by two commas.
        AddressPickerDialog.picker(proxyActivity, "地址选择") { provinceItem: ProvinceEntity?, cityItem: CityEntity?, countyItem: CountyEntity? ->
            mRootView.tv_select_10.text = StringBuilder()
                    .append(provinceItem?.name)
                    .append(',')
                    .append(cityItem?.name)
                    .append(',')
                    .append(countyItem?.name)
                    .toString()
            mRootView.tv_select_10.setTextColor(Color.parseColor("#282828"))
        }
    }

    /**企业类型选择器  */
    private fun singlePicker() {
        // Fills the label with the `toString` of the picked item from `MEDICINE_COMPANY_TYPE`;
        // `getIdByShopName` later turns that label into a code.
        SinglePickerDialog.picker_1(proxyActivity, false, "", MEDICINE_COMPANY_TYPE,
                { _, item ->
                    mRootView.tv_select_1.text = item.toString()
                    mRootView.tv_select_1.setTextColor(Color.parseColor("#282828"))
                }
        )
    }

    /**检查输入内容*/
    private fun check():Boolean{
        // The checks run in form order and stop at the first failure, so the user sees only one
        // toast at a time.
        if(mRootView.tv_select_1.text.toString() == "请选择企业类型"){
            ToastUtils.showLong("请选择企业类型")
            return false
        }
        if(TextUtils.isEmpty(mRootView.et_2.text.toString().trim())){
            ToastUtils.showLong("请输入登录用户名")
            return false
        }
        if(TextUtils.isEmpty(mRootView.et_3.text.toString().trim())){
            ToastUtils.showLong("请输入手机号码")
            return false
        }
        if(TextUtils.isEmpty(mRootView.et_4.text.toString().trim())){
            ToastUtils.showLong("请输入验证码")
            return false
        }
        if(TextUtils.isEmpty(mRootView.et_5.text.toString().trim())){
            ToastUtils.showLong("请设置密码")
            return false
        }
        // Fails when the confirmation is empty or differs from the password after both are
        // trimmed.
        if(TextUtils.isEmpty(mRootView.et_6.text.toString().trim())
                || mRootView.et_6.text.toString().trim() != mRootView.et_5.text.toString().trim()){
            ToastUtils.showLong("确认密码有误")
            return false
        }
        if(TextUtils.isEmpty(mRootView.et_7.text.toString().trim())){
            ToastUtils.showLong("请输入联系人姓名")
            return false
        }
        if(TextUtils.isEmpty(mRootView.et_8.text.toString().trim())){
            ToastUtils.showLong("请填写工商局注册的全称")
            return false
        }
        if(TextUtils.isEmpty(mRootView.et_9.text.toString().trim())){
            ToastUtils.showLong("请填写企业负责人")
            return false
        }
        // The region row counts as missing while it still shows its prompt text, which
        // `addressPicker` replaces.
        if(mRootView.tv_select_10.text.toString() == "请选择企业所在地区"){
            ToastUtils.showLong("请选择企业所在地区")
            return false
        }
        if(TextUtils.isEmpty(mRootView.et_11.text.toString().trim())){
            ToastUtils.showLong("请填写企业详细地址")
            return false
        }
        return true
    }

    /**
     * The timer calls this off the main thread, so the view changes are posted to the UI thread.
     */
    override fun onTimer() {
        proxyActivity.runOnUiThread {
            mRootView.tv_send_code?.let {
                it.text = MessageFormat.format("重新发送 ({0}s)", mCount)
                // The label shows the value before the decrement, so one run shows 60 down to 0,
                // which is 61 updates, before the button comes back.
                mCount--
                if (mCount < 0) {
                    // Resets the count before cancelling, so the next send starts again from 60.
                    mTimer?.let {
                        mCount = COUNT
                        it.cancel()
                        mTimer = null
                        mRootView.tv_send_code.text = "重新发送"
                        mRootView.tv_send_code.isClickable = true
                    }
                }
            }
        }
    }

    /**
     * Cancelling here stops the ticks from touching views after the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTimer?.let {
            it.cancel()
            mTimer = null
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.status_bar_view)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Paired with the unregister in `onStop`, so events are received only while the screen is
     * started.
     */
    override fun onStart() {
        super.onStart()
        EventBusActivityScope.getDefault(proxyActivity).register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(proxyActivity).unregister(this)
    }

    /**
     * Any `GoLoginEvent` in this activity's scope pops this screen from the stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GoLoginEvent) {
        supportDelegate.pop()
    }
}
