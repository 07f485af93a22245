/*
 * Lets the user confirm an order payment with an SMS code, then starts whatever payment the chosen
 * method needs for the part that balance and rebate funds do not cover. onCreate reads the order
 * number, pay method and the two fund flags from the arguments. The first lazy init fetches the
 * order's funds info, which fills mobile and memberId and shows the amounts. The send-code button
 * starts a countdown and requests an SMS, and the commit button posts the code for verification. A
 * successful verify either goes straight to the order list (difference "0.00") or branches on
 * payChecked into app payment, web payment, transfer, shared online payment or arrears. App
 * payment results come back through the listener callbacks, and web payments are re-checked in
 * onSupportVisible through the toWebPay flag; both lead to the order list once the server confirms
 * payment.
 */
package com.jm.ec.ui.car.pay.select

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.app.ConfigKeys
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.URLEncoderHelper
import com.jm.core.utils.callback.CallbackManager
import com.jm.core.utils.callback.CallbackType
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.timer.BaseTimerTask
import com.jm.core.utils.timer.ITimerListener
import com.jm.core.wechat.JumeiWechat
import com.jm.core.wechat.WXPayConstant
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.ArrearsPayHelper
import com.jm.ec.app.pay.IAlPayResultListener
import com.jm.ec.app.pay.PayAsyncTask
import com.jm.ec.app.share.WeChatShareHelper
import com.jm.ec.ui.car.pay.PayToOtherProcessDelegate
import com.jm.ec.ui.car.pay.PayToOtherSuccessDelegate
import com.jm.ec.ui.personal.order.MyOrderParentDelegate
import com.jm.ui.util.ToastHelper

import java.text.MessageFormat
import java.util.Timer

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class SafeCheckDelegate : ZenriRioDelegate(), IAlPayResultListener,
    ITimerListener {
    /**
     * Created in initView and used only by the online-payment branch "4" to share the payment
     * link.
     */
    private var shareHelper: WeChatShareHelper? = null
    /**
     * Keys read in onCreate; create writes the same keys as string literals, so both sides must
     * change together or onCreate silently falls back to its defaults.
     */
    private val ARGS_ORDER_NUMBER = "ARGS_ORDER_NUMBER"
    private val ARGS_PAY_METHOD = "ARGS_PAY_METHOD"
    private val ARGS_ZXK_SELECT = "ARGS_ZXK_SELECT"
    private val ARGS_FLE_SELECT = "ARGS_FLE_SELECT"
    private val ARGS_TYPE = "ARGS_TYPE"
    /**
     * Seconds left on the resend countdown; starts at COUNT (60), is decremented by onTimer and
     * reset to COUNT when it drops below zero.
     */
    private var mCount: Int = COUNT
    private var mTimeTask: BaseTimerTask? = null
    private var mTimer: Timer? = null
    /**
     * mobile and memberId stay "" and 0 until handleOrderFundsResult fills them; sendCodeTask and
     * go2Pay both post them, so either request sent before the funds fetch returns carries these
     * defaults.
     */
    private var mobile = ""
    private var memberId = 0

    //订单编号
    private var orderNumber = ""
    var myType = 0
    /**
     * Overwritten in onCreate; both flags are sent as 1/0 to the funds-info and verify requests,
     * so the two requests see the same selection.
     */
    var zxkMoneyIsChecked = true
    var fleMoneyIsChecked = true
    private var payMoney = ""
    /**
     * Pay method code from the arguments; handleSmsVerifyInfo handles "1" to "5", and any other
     * value makes a successful verify do nothing.
     */
    private var payChecked = ""

    //跳转网页支付标识
    var toWebPay = 0

    override fun setLayout(): Any {
        return R.layout.delegate_order_safe_check
    }

    override fun onBindView(
        savedInstanceState: Bundle?,
        rootView: View
    ) {

        initView()
        initListener()
    }

    private fun initView() {

        // toWebPay marks that the user left for a web or shared payment; onSupportVisible consumes
        // it. Resetting it here keeps a newly bound view from querying a stale result.
        toWebPay = 0

        mRootView.findViewById<TextView>(R.id.tvTitle).text = "安全校验"

        shareHelper = WeChatShareHelper(requireContext())

    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        mRootView.findViewById<TextView>(R.id.tv_send_code).onClick {
            onClickSendCode()
        }

        mRootView.findViewById<TextView>(R.id.tv_commit_order).onClick {
            go2Pay()
        }
    }

    private fun go2Pay() {
        // Only an empty field is rejected; text made only of spaces passes here and is trimmed to
        // an empty code in the request.
        if (mRootView.findViewById<EditText>(R.id.et_verification_code).text.isEmpty()) {
            ToastUtils.showShort("请输入验证码")
            return

        }

        // The server checks the SMS code for this mobile and member and answers with the remaining
        // difference that handleSmsVerifyInfo acts on.
        RestClient.builder()
            .url(JApi.SEND_FUNDS_SMS_VERIFY)
            .params("mobile", mobile)
            .params("code", mRootView.findViewById<EditText>(R.id.et_verification_code).text.toString().trim())
            .params("member_id", memberId)
            .params("order_number", orderNumber)
            .params("funds", if (zxkMoneyIsChecked) 1 else 0)
            .params("rebate", if (fleMoneyIsChecked) 1 else 0)
            .success {
                handleSmsVerifyInfo(it)
            }
            .build()
            .post()
    }

    private fun handleSmsVerifyInfo(response: String?) {

        JLogger.json(response)

        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                //校验成功
                val actualInfo = json.getJSONObject("data")
                // payMoney is replaced by the verify response's diff. Only the exact text "0.00"
                // counts as fully covered; any other text, including a missing diff mapped to "",
                // enters the payment branch.
                payMoney = actualInfo.getString("diff") ?: ""
                if (payMoney != "0.00") {

                    when (payChecked) {
                        //微信支付
                        "1" -> {
                            // The login config chooses between a web payment flow and the WeChat
                            // app SDK flow.
                            if (LoginHelper.useMsPayTypeWx()) {
                                //微商城家微信
                                toWebPay = 1

                                // toWebPay is already 1, so when the user comes back to this
                                // screen, onSupportVisible asks the server whether the order was
                                // paid.
                                startWeAction(orderNumber)

                            } else {
                                // App SDK flow; its result comes back through the ON_WECHAT_PAY
                                // callback registered in weChatFastPay.
                                weChatFastPay(orderNumber)
                            }
                        }
                        //支付宝支付
                        "2" -> {
                            if (LoginHelper.useMsPayTypeAli()) {
                                //微商城家支付宝
                                toWebPay = 1

                                // Same web pattern as the WeChat branch: the result is checked on
                                // return through toWebPay.
                                startAliAction(orderNumber)
                            } else {
                                // The result comes back through the IAlPayResultListener callbacks
                                // of this class.
                                aliFastPay(orderNumber)
                            }
                        }

                        //转账
                        "3" -> {

                            toWebPay = 0

                            // Transfer keeps toWebPay at 0, so returning here triggers no payment
                            // query; the process screen receives the amount and order number.
                            supportDelegate.start(PayToOtherProcessDelegate.create("transfer", payMoney, orderNumber))

                        }
                        //在线支付
                        "4" -> {

                            toWebPay = 1

                            // The state JSON carries the order number. It is URL-encoded once for
                            // the state parameter, and the order-detail URL is URL-encoded as the
                            // redirect_uri of the OAuth link.
                            val jsonSt = "{\"id\":\"123456789\",\"order_number\":\"${orderNumber}\"}"

                            val encodedState = URLEncoderHelper.toURLEncoded(jsonSt)


                            val realUrl = JApi.ROOT_URL + "/pay/order-detail" + "?state={\"id\":\"123456789\",\"order_number\":\"${orderNumber}\"}"

                            val encodeUrl = URLEncoderHelper.toURLEncoded(realUrl)

                            val weChatUrl =
                                "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=$encodeUrl&response_type=code&scope=snsapi_base&state=$encodedState&connect_redirect=1#wechat_redirect"

                            // Shares the payment link through WeChat with a message holding the
                            // shop name and payMoney; because toWebPay is 1, returning to this
                            // screen queries the payment result.
                            shareHelper?.shareWebPage(requireContext(), "${LoginHelper.shopName()}报货需支付${payMoney}元，点击进入在线支付", weChatUrl, R.drawable.app_logo)
                        }
                        //欠款支付
                        "5" -> {

                            toWebPay = 0
                            // If there is no proxy activity, no dialog is shown and the arrears
                            // branch does nothing.
                            getProxyActivity()?.let { proxy ->
                                MaterialDialog(proxy)
                                    .cancelable(false)
                                    .lifecycleOwner(this@SafeCheckDelegate).show {
                                        cornerRadius(8f)
                                        title(text = "温馨提示")
                                        message(text = "您已选择【欠款支付】方式，是否继续提交?")
                                        negativeButton(text = "取消")
                                        positiveButton(text = "确定") {
                                            // Only the confirm button starts the arrears payment;
                                            // cancel just closes the dialog.
                                            addOrderInfoWithArrears(orderNumber)
                                        }
                                        getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                                        getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                                    }
                            }
                        }
                    }

                } else {

                    // A zero difference means balance and rebate cover the whole order, so no
                    // further payment step is needed.
                    updatePaySuccessUI()
                }

            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorMsg()
        }

    }

    private fun onClickSendCode() {
        // The button stays disabled until onTimer finishes the countdown and makes it clickable
        // again.
        mRootView.findViewById<TextView>(R.id.tv_send_code).isClickable = false
        mTimer = Timer()
        mTimeTask = BaseTimerTask(this, mCount)
        if (mTimer != null) {
            mRootView.findViewById<TextView>(R.id.tv_send_code).isClickable = false
            // No delay and a 1000 ms period, so onTimer runs on the timer thread once immediately
            // and then every second.
            mTimer!!.schedule(mTimeTask, 0, 1000)
            // The SMS request is sent as the countdown starts, whatever its result; if it fails,
            // the user still waits out the countdown before resending.
            sendCodeTask()
        }

    }

    private fun sendCodeTask() {
        RestClient.builder()
            .url(JApi.SEND_FUNDS_SMS)
            .params("mobile", mobile)
            .params("member_id", memberId)
            .success {
                handleSendCode(it)
            }
            .build()
            .post()
    }

    private fun handleSendCode(response: String?) {

        JLogger.json(response)

        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                //短信发送成功
                ToastUtils.showShort("短信发送成功")
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorMsg()
        }

    }

    private fun aliFastPay(orderNumber: String?) {

        // The pay source and order number go into the global configuration because onPaySuccess
        // reads them from there, not from fields, to build its query.
        ZenriRio.getConfigurator().withPaySource("ali")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)

        RestClient.builder()
            .url(JApi.SHOP_PAY)
            .params("order_number", orderNumber)
            .params("pay_name", "ali")
            .success {

                JLogger.e("PAY_SIGN", it)

                try {
                    val json = JSON.parseObject(it)
                    val code = json.getString("code")
                    if ("200" == code) {
                        //请求成功
                        val payInfo = json.getString("data")
                        // This fragment is the listener, so the task reports back through
                        // onPaySuccess, onPayFail, onPayCancel and the other callbacks; the
                        // executor lets it run in parallel with other tasks.
                        val payAsyncTask = PayAsyncTask(getProxyActivity(), this)
                        payAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payInfo)
                    } else {
                        val msg = json.getString("msg")
                        ToastUtils.showShort(msg)
                    }
                } catch (e: Exception) {

                }
            }
            .build()
            .post()
    }

    private fun weChatFastPay(orderNumber: String?) {

        ZenriRio.getConfigurator().withPaySource("wx")

        ZenriRio.getConfigurator().withOrderNumber(orderNumber)

        // Only WX_PAY_SUCCESS leads to onPaySuccess; other results delivered to this callback are
        // ignored here.
        CallbackManager.getInstance().addCallback(CallbackType.ON_WECHAT_PAY) { args ->
            if (args == WXPayConstant.WX_PAY_SUCCESS) {
                onPaySuccess()
            }
        }

        val api = JumeiWechat.getInstance().wxapi

        val appId = ZenriRio.getConfiguration<String>(ConfigKeys.WE_CHAT_APP_ID)

        // Registers the configured app id before the request is sent; the same appId is put into
        // the PayReq below.
        api.registerApp(appId)

        RestClient.builder()
            .url(JApi.SHOP_PAY)
            .params("order_number", orderNumber)
            .params("pay_name", "wx")
            .success {
                try {

                    val json = JSON.parseObject(it)
                    val code = json.getString("code")

                    if ("200" == code) {
                        // The server returns the signed WeChat payment fields, which are copied
                        // unchanged into the PayReq; sendReq hands the request to the WeChat app.
                        val dataInfo = json.getJSONObject("data")
                        //微信prepayId
                        val prepayId = dataInfo.getString("prepayid")
                        //微信partnerId
                        val partnerId = dataInfo.getString("partnerid")
                        //微信package
                        val packageValue = dataInfo.getString("package")
                        //微信timeStamp
                        val timeStamp = dataInfo.getString("timestamp")
                        //微信nonceStr
                        val nonceStr = dataInfo.getString("noncestr")
                        //微信sign
                        val sign = dataInfo.getString("sign")

                        //获取微信bean
                        val payReq = com.tencent.mm.opensdk.modelpay.PayReq()
                        payReq.appId = appId
                        payReq.prepayId = prepayId
                        payReq.partnerId = partnerId
                        payReq.packageValue = packageValue
                        payReq.timeStamp = timeStamp
                        payReq.nonceStr = nonceStr
                        payReq.sign = sign

                        api.sendReq(payReq)

                    } else {

                        ToastUtils.showShort(json.getString("msg"))
                    }
                } catch (e: Exception) {

                }

            }
            .build()
            .post()

    }

    private fun addOrderInfoWithArrears(orderNumber: String) {
        // When the helper reports completion, the success screen replaces this one and shows the
        // payMoney set by the verify response.
        ArrearsPayHelper.pay(orderNumber) {
            supportDelegate.startWithPop(
                PayToOtherSuccessDelegate.create(
                    payMoney,
                    orderNumber
                )
            )
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // onCreate has already run, so orderNumber and the flags come from the arguments by the
        // time this request is built.
        fetchOrderFundsInfo()
    }

    private fun fetchOrderFundsInfo() {
        RestClient.builder()
            .url(JApi.ORDER_FUNDS_INFO)
            .params("order_number", orderNumber)
            .params("funds", if (zxkMoneyIsChecked) 1 else 0)
            .params("rebate", if (fleMoneyIsChecked) 1 else 0)
            .success {
                handleOrderFundsResult(it)
            }
            .build()
            .post()
    }

    private fun handleOrderFundsResult(s: String?) {

        JLogger.e(s)

        try {
            val json = JSON.parseObject(s)
            val code = json.getString("code")
            if ("200" == code) {
                //查询成功
                val data = json.getJSONObject("data")

                //手机号
                mobile = data.getString("mobile") ?: ""
                //会员ID
                memberId = data.getIntValue("member_id")
                //差额
                payMoney = data.getString("diff") ?: ""
                //实际使用账户余额
                val actualFundsUsed = data.getString("actual_funds_used") ?: ""
                //实际使用返利款
                val actualRebateUsed = data.getString("actual_rebate_used") ?: ""

                mRootView.findViewById<TextView>(R.id.tv_phone_number).text = mobile

                // Shows how much balance and rebate this payment will use, both taken from the
                // funds response.
                mRootView.findViewById<TextView>(R.id.tv_payment_info).text =
                    "本次将使用账户余额￥${actualFundsUsed}，返利款￥${actualRebateUsed}支付，为保障账户安全，请完成验证"

            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the defaults are an empty order, no pay method, both flags true and
        // type 0. When a bundle exists, a missing boolean key reads as false, so the "?: true"
        // applies only when arguments is null.
        orderNumber = arguments?.getString(ARGS_ORDER_NUMBER) ?: ""
        payChecked = arguments?.getString(ARGS_PAY_METHOD) ?: ""
        zxkMoneyIsChecked = arguments?.getBoolean(ARGS_ZXK_SELECT) ?: true
        fleMoneyIsChecked = arguments?.getBoolean(ARGS_FLE_SELECT) ?: true
        myType = arguments?.getInt(ARGS_TYPE) ?: 0
    }

    /**
     * Runs each time this fragment becomes visible again, including when the user returns from a
     * web payment or a share.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))

        // The payment result query runs once per web payment, and only when a web pay type is
        // configured, because toWebPay is reset before the query.
        if (LoginHelper.useMsPayTypeWx() || LoginHelper.useMsPayTypeAli()) {

            if (toWebPay == 1) {
                toWebPay = 0

                fetchPayResultInfo()
            }
        }

    }

    private fun fetchPayResultInfo() {
        RestClient.builder()
            .url(JApi.ORDER_QUERY_MS_BANK)
            .params("order_number", orderNumber)
            .success {
                try {
                    val json = JSON.parseObject(it)
                    val code = json.getString("code")

                    if ("200" == code) {
                        //支付查询成功
                        val dataInfo = json.getJSONObject("data")
                        // Only a true status counts as paid; otherwise the user stays on this
                        // screen and can try again.
                        val status = dataInfo.getBoolean("status")
                        if (status) {
                            //已支付
                            updatePaySuccessUI()

                        }

                    } else {
                        ToastUtils.showShort(json.getString("msg"))
                    }
                } catch (e: Exception) {

                }
            }
            .build()
            .post()
    }

    private fun updatePaySuccessUI() {
        // Replaces this screen in the stack with the order list, so back navigation does not
        // return to the verification step.
        supportDelegate.startWithPop(
            MyOrderParentDelegate.create(0)
        )
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onPaySuccess() {
        // Both query parameters come from the global configuration written by aliFastPay or
        // weChatFastPay before the payment started.
        ToastHelper.showOther(proxyActivity.applicationContext, "支付成功")

        RestClient.builder()
            .url(JApi.ORDER_QUERY)
            .params("order_number", ZenriRio.getConfiguration(ConfigKeys.ORDER_NUMBER))
            .params("pay_name", ZenriRio.getConfiguration(ConfigKeys.PAY_SOURCE))
            .success {
                handlePaySuccessResult(
                    it
                )
            }
            .build()
            .post()
    }

    override fun onPaying() {
        ToastUtils.showShort("正在支付")
    }

    override fun onPayFail() {
        ToastUtils.showShort("支付失败")
    }

    override fun onPayCancel() {
        ToastUtils.showShort("取消支付")
    }

    /**
     * A connection error from the pay task gives the user no message.
     */
    override fun onPayConnectError() {
    }

    private fun handlePaySuccessResult(s: String?) {

        JLogger.e(s)

        try {
            val json = JSON.parseObject(s)
            val code = json.getString("code")
            if ("200" == code) {
                //支付成功
                val data = json.getJSONObject("data")
                val state = data.getIntValue("state")
                // Only state 1 moves to the order list; any other state leaves the user on this
                // screen.
                if (state == 1) {
                    updatePaySuccessUI()
                }
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    override fun onTimer() {
        // onTimer is called on the Timer thread, so UI changes are posted to the main thread.
        proxyActivity.runOnUiThread {
            if (mRootView.findViewById<TextView>(R.id.tv_send_code) != null) {

                // Shows the count first and then decrements it: the first tick shows 60, the 61st
                // shows 0 and takes mCount to -1, which ends the countdown.
                mRootView.findViewById<TextView>(R.id.tv_send_code).text =
                    MessageFormat.format("重新发送 ({0}s)", mCount)

                mCount--

                if (mCount < 0) {
                    // The null check makes the reset run only once, even if a queued tick arrives
                    // after the timer was cancelled.
                    if (mTimer != null) {
                        mCount = COUNT

                        mTimer?.cancel()
                        mTimer = null

                        mRootView.findViewById<TextView>(R.id.tv_send_code).text = "重新发送"
                        mRootView.findViewById<TextView>(R.id.tv_send_code).isClickable = true


                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks, so onTimer cannot touch the views after the fragment is
        // destroyed.
        mTimer?.cancel()
        mTimer = null
    }

    companion object {
        private const val COUNT = 60

        /**
         * Factory that puts the order number, pay method code, the two fund flags and the type
         * into the arguments that onCreate reads back.
         */
        fun create(
            orderNumber: String,
            payMethod: String,
            zxkSelect: Boolean,
            fleSelect: Boolean,
            type: Int
        ): SafeCheckDelegate {
            val delegate = SafeCheckDelegate()
            val bundle = Bundle()
            bundle.putString("ARGS_ORDER_NUMBER", orderNumber)
            bundle.putString("ARGS_PAY_METHOD", payMethod)
            bundle.putBoolean("ARGS_ZXK_SELECT", zxkSelect)
            bundle.putBoolean("ARGS_FLE_SELECT", fleSelect)
            bundle.putInt("ARGS_TYPE", type)

            delegate.arguments = bundle
            return delegate
        }
    }
}
