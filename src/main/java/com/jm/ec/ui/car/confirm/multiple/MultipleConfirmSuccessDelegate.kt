/*
 * Shows the confirmation screen for a submitted multi-shop order, with its order number and
 * amount, and lets the user go home, open the order list or pay. The pay button opens a method
 * picker. WeChat and Alipay either go through startWeAction/startAliAction when the stored bank
 * flags are on, or through native SDK payment signed by the server. Arrears and transfer hand off
 * to other screens. For the web route, toWebPay is set to 1 so the next onSupportVisible asks the
 * server for the result. Successful payment replaces this screen with the order list. The bank and
 * arrears flags read at click time are refreshed from the server in onLazyInitView.
 */
package com.jm.ec.ui.car.confirm.multiple

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.app.ConfigKeys
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.callback.CallbackManager
import com.jm.core.utils.callback.CallbackType
import com.jm.core.utils.log.JLogger
import com.jm.core.wechat.JumeiWechat
import com.jm.core.wechat.WXPayConstant
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.PayHelper
import com.jm.ec.app.pay.IAlPayResultListener
import com.jm.ec.app.pay.PayAsyncTask
import com.jm.ec.ui.EcBottomDelegate
import com.jm.ec.ui.car.pay.FastPayDialog
import com.jm.ec.ui.car.pay.PayToOtherProcessDelegate
import com.jm.ec.ui.car.pay.PayToOtherSuccessDelegate
import com.jm.ec.ui.personal.order.MyOrderParentDelegate
import com.jm.ui.util.ToastHelper
import com.tencent.mm.opensdk.modelpay.PayReq

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * Acts as the IAlPayResultListener that PayAsyncTask reports to, so the Alipay result arrives
 * through the onPay* overrides at the bottom.
 */
class MultipleConfirmSuccessDelegate : ZenriRioDelegate(),IAlPayResultListener {

    companion object {
        private const val ARGS_ORDER_NUMBER = "ARGS_ORDER_NUMBER"
        private const val ARGS_PAY_MONEY = "ARGS_PAY_MONEY"

        /**
         * Puts the order number and amount into the arguments that onCreate reads back; a fragment
         * built without this factory shows and pays with empty strings.
         */
        fun create(orderNumber: String, payMoney: String): MultipleConfirmSuccessDelegate {
            val args = Bundle()
            val fragment = MultipleConfirmSuccessDelegate()
            args.apply {
                putString(ARGS_ORDER_NUMBER, orderNumber)
                putString(ARGS_PAY_MONEY, payMoney)
            }
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Set to 1 just before leaving for a web payment and reset to 0 by onSupportVisible, so the
     * server result query runs once per trip to the web page.
     */
    var toWebPay = 0

    override fun setLayout(): Any {
        return R.layout.delegate_multiple_confirm_success
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "提交成功"
        //To pay the web
        toWebPay = 0
    }

    private fun initListener() {
        mRootView.findViewById<TextView>(R.id.tv_go_home).onClick {
            // startWithPop replaces this screen with the home screen, so back navigation cannot
            // return to the paid or unpaid confirmation.
            supportDelegate.startWithPop(EcBottomDelegate())
        }
        mRootView.findViewById<TextView>(R.id.tv_go_order_list).onClick {
            // start pushes the order list on top, keeping this screen on the stack so back returns
            // here.
            supportDelegate.start(MyOrderParentDelegate.create(0))
        }
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<TextView>(R.id.tv_pay).onClick {
            // The lambda receives the picked method's key; an unrecognised key falls through to
            // the empty else branch.
            FastPayDialog.show(requireContext(), false) {
                when (it) {
                    "wx" -> {
                        // The flag was saved by payTypeInfo from an asynchronous fetch, so a tap
                        // before that response arrives uses whatever value was stored earlier.
                        if (LoginHelper.useMsPayTypeWx()) {
                            toWebPay = 1
                            startWeAction(orderNumber)
                        } else {
                            weChatFastPay(orderNumber)
                        }
                    }
                    "ali" -> {
                        if (LoginHelper.useMsPayTypeAli()) {
                            toWebPay = 1
                            startAliAction(orderNumber)
                        } else {
                            aliFastPay(orderNumber)
                        }
                    }
                    "arrearsHelp" -> {
                        // Cleared so that returning from the dialog or the next screen does not
                        // trigger a web-payment result query.
                        toWebPay = 0
                        // No dialog is shown if the fragment is not attached to an activity.
                        proxyActivity?.let { act ->
                            MaterialDialog(act)
                                .cancelable(false)
                                .lifecycleOwner(this)
                                .apply {
                                    cornerRadius(8f)
                                    title(text = "温馨提示")
                                    message(text = "您已选择【欠款支付】方式，是否继续提交?")
                                    negativeButton(text = "取消")
                                    positiveButton(text = "确定") {
                                        // Only the positive button submits the arrears payment;
                                        // cancelling leaves the order unpaid on this screen.
                                        addOrderInfoWithArrears(orderNumber)
                                    }
                                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                                    getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                                }.show()
                        }
                    }
                    "transfer" -> {
                        toWebPay = 0
                        // The transfer screen is pushed with the amount and order number, leaving
                        // this screen on the stack.
                        supportDelegate.start(
                                PayToOtherProcessDelegate.create(
                                        "transfer",
                                        payMoney,
                                        orderNumber
                                )
                        )
                    }
                    else -> {
                        //DO NOTHING
                    }
                }
            }
        }
    }


    //客户欠款交易//
    private fun addOrderInfoWithArrears(orderNumber: String) {
        // When PayHelper runs the callback, this screen is replaced by the success screen, so back
        // skips the confirmation.
        PayHelper.pay(orderNumber, "arrears", "") {
            supportDelegate.startWithPop(PayToOtherSuccessDelegate.create(payMoney, orderNumber))
        }
    }

    /**
     * Records "ali" and the order number in the global configurator before requesting, then asks
     * MULTIPLE_SHOP_PAY for a signed Alipay string. The result comes back through the onPay*
     * overrides, not from this method. Any parse error is swallowed by the empty catch, so a
     * malformed response shows no message at all.
     */
    fun aliFastPay(orderNumber: String) {
        ZenriRio.getConfigurator().withPaySource("ali")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        RestClient.builder()
                .url(JApi.MULTIPLE_SHOP_PAY)
                .params("order_number", orderNumber)
                .params("pay_name", "ali")
                .success {
                    JLogger.e("PAY_SIGN", it)
                    try {
                        val json = JSON.parseObject(it)
                        val code = json.getString("code")
                        if ("200" == code) {
                            val message = json.getString("data")
                            // The signed string from "data" goes to PayAsyncTask on the parallel
                            // thread pool instead of AsyncTask's default serial executor, so it
                            // does not queue behind other tasks.
                            PayAsyncTask(this@MultipleConfirmSuccessDelegate.proxyActivity, this@MultipleConfirmSuccessDelegate)
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            *arrayOf(message)
                                    )
                        } else {
                            // A non-200 code shows the server's msg and starts no payment.
                            ToastUtils.showShort(json.getString("msg"))
                        }
                    } catch (e: Exception) {
                    }
                }
                .build().post()
    }

    //微信快捷支付 多家
    private fun msBankWeChatFastPay(orderNumber: String) {
        // Same flow as weChatFastPay but against CMBC_PAY with type, wxapp and openid parameters.
        // On success it toasts and then confirms with the server through fetchPayResultInfo before
        // navigating, instead of navigating at once.
        ZenriRio.getConfigurator().withPaySource("wx")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        // The callback's payload is cast to Int?; only WX_PAY_SUCCESS does anything, and every
        // other code is ignored without feedback.
        CallbackManager.getInstance().addCallback(CallbackType.ON_WECHAT_PAY)
        { t ->
            val payCode = t as Int?
            if (payCode == WXPayConstant.WX_PAY_SUCCESS) {
                ToastHelper.showOther(
                        this@MultipleConfirmSuccessDelegate.proxyActivity.applicationContext,
                        "支付成功"
                )
                fetchPayResultInfo()
            }
        }
        val wxapi = JumeiWechat
                .getInstance()
                .wxapi
        val appId = ZenriRio.getConfiguration<String>(ConfigKeys.WE_CHAT_APP_ID)
        // The app is registered with the configured appId before sendReq, and the same appId is
        // placed in the PayReq below.
        wxapi.registerApp(appId)
        RestClient.builder()
                .url(JApi.CMBC_PAY)
                .params("order_number", orderNumber)
                .params("type", "wx")
                .params("wxapp", 1)
                .params("openid", 12)
                .success {
                    try {
                        val json = JSON.parseObject(it)
                        val code = json.getString("code")

                        if ("200" == code) {
                            //参数配置
                            val data = json.getJSONObject("data")
                            // fastjson's getString returns null for an absent key. A missing
                            // "data" object makes these calls throw, and the exception is
                            // swallowed by the catch below.
                            val prepayid = data.getString("prepayid")
                            val partnerid = data.getString("partnerid")
                            val packageValue = data.getString("package")
                            val timestamp = data.getString("timestamp")
                            val noncestr = data.getString("noncestr")
                            val sign = data.getString("sign")


                            //调用微信的参数
                            val payRequest = PayReq()
                            payRequest.appId = appId//微信申请得到的appid
                            payRequest.prepayId = prepayid
                            payRequest.partnerId = partnerid//商家id
                            payRequest.packageValue = packageValue
                            payRequest.timeStamp = timestamp//签名中的时间戳
                            payRequest.nonceStr = noncestr//签名中的随机字符串
                            payRequest.sign = sign//服务器签名
                            wxapi.sendReq(payRequest)
                        } else {
                            ToastUtils.showShort(json.getString("msg"))
                        }
                    } catch (e: Exception) {
                    }
                }
                .build().post()
    }


    //微信快捷支付 多家
    fun weChatFastPay(orderNumber: String) {
        // Registers the WeChat result callback first, then requests signed parameters from
        // MULTIPLE_SHOP_PAY and sends them to the WeChat SDK. A success code goes straight to
        // onPaySuccess without querying the server.
        ZenriRio.getConfigurator().withPaySource("wx")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        CallbackManager.getInstance().addCallback(CallbackType.ON_WECHAT_PAY)
        { t ->
            val payCode = t as Int?
            if (payCode == WXPayConstant.WX_PAY_SUCCESS) {
                // Reuses the Alipay success path, so both native methods end with the same toast
                // and navigation.
                this@MultipleConfirmSuccessDelegate.onPaySuccess()
            }
        }
        val wxapi = JumeiWechat
                .getInstance()
                .wxapi
        val appId = ZenriRio.getConfiguration<String>(ConfigKeys.WE_CHAT_APP_ID)
        wxapi.registerApp(appId)
        RestClient.builder()
                .url(JApi.MULTIPLE_SHOP_PAY)
                .params("order_number", orderNumber)
                .params("pay_name", "wx")
                .success {
                    try {
                        val json = JSON.parseObject(it)
                        val code = json.getString("code")
                        if ("200" == code) {
                            //参数配置
                            val data = json.getJSONObject("data")
                            val prepayid = data.getString("prepayid")
                            val partnerid = data.getString("partnerid")
                            val packageValue = data.getString("package")
                            val timestamp = data.getString("timestamp")
                            val noncestr = data.getString("noncestr")
                            val sign = data.getString("sign")


                            //调用微信的参数
                            val payRequest = PayReq()
                            payRequest.appId = appId//微信申请得到的appid
                            payRequest.prepayId = prepayid
                            payRequest.partnerId = partnerid//商家id
                            payRequest.packageValue = packageValue
                            payRequest.timeStamp = timestamp//签名中的时间戳
                            payRequest.nonceStr = noncestr//签名中的随机字符串
                            payRequest.sign = sign//服务器签名
                            wxapi.sendReq(payRequest)
                        } else {
                            ToastUtils.showShort(json.getString("msg"))
                        }
                    } catch (e: Exception) {
                    }
                }
                .build().post()
    }

    /**
     * Filled from the arguments in onCreate, which runs before onBindView and onLazyInitView read
     * them; they stay empty when no argument was supplied.
     */
    private var orderNumber = ""
    private var payMoney = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderNumber = arguments?.getString(ARGS_ORDER_NUMBER) ?: ""
        payMoney = arguments?.getString(ARGS_PAY_MONEY) ?: ""
    }


    @SuppressLint("SetTextI18n")
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // onLazyInitView runs on the fragment's first visible initialisation, so the texts and the
        // two fetches below happen once per instance.
        mRootView.findViewById<TextView>(R.id.tv_order_number).text = "订单编号（$orderNumber）"
        mRootView.findViewById<TextView>(R.id.tv_pay_money).text = payMoney
        // Both requests run asynchronously; until they answer, the pay branches and
        // onSupportVisible use the previously stored flags.
        fetchPayTypeInfo()
        fetchQfCanQkzfInfo()
    }

    private fun fetchQfCanQkzfInfo() {
        // The arrears-permission request is sent only when LoginHelper.isQFKX() is true; otherwise
        // the stored arrears flag is left untouched.
        if (LoginHelper.isQFKX()) {
            RestClient.builder()
                    .url(JApi.MANAGER_QF_CAN_QKZF)
                    .success {
                        JLogger.json(it)
                        try {
                            val json = JSON.parseObject(it)
                            val code = json.getString("code")
                            if ("200" == code) {
                                //参数配置
                                val data = json.getJSONObject("data")
                                val powerBooleanValue = data.getBoolean("power")
                                // A true power value stores 2 and false stores 0. A non-200 code,
                                // or a missing key that fails on unboxing and is caught, leaves
                                // the stored value as it was.
                                if (powerBooleanValue) {
                                    LoginHelper.saveIsArrears(2)
                                } else {
                                    LoginHelper.saveIsArrears(0)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    .build().post()
        }
    }

    private fun fetchPayTypeInfo() {
        RestClient.builder()
                .url(JApi.CMBC_PAY_INFO_NEW)
                .success { this@MultipleConfirmSuccessDelegate.payTypeInfo(it) }
                .build().post()
    }

    private fun payTypeInfo(response: String?) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                // The two booleans decide, per method, whether the pay click takes the web route
                // or the native SDK route, and whether onSupportVisible queries a result.
                val cmbc_wechat = json.getJSONObject("data").getBoolean("cmbc_wechat")
                val cmbc_ali = json.getJSONObject("data").getBoolean("cmbc_ali")
                //保留参数
                LoginHelper.saveUseMsPayTypeWx(cmbc_wechat)
                LoginHelper.saveUseMsPayTypeAli(cmbc_ali)
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
        // Runs each time the screen becomes visible again, for example when coming back from the
        // web payment page. The query needs a bank flag on and toWebPay at 1, and the flag is
        // cleared first so repeated visibility changes do not query again.
        if ((LoginHelper.useMsPayTypeWx() || LoginHelper.useMsPayTypeAli()) && 1 == toWebPay) {

            //从网页支付返回后查询支付结果
            toWebPay = 0
            fetchPayResultInfo()
        }
    }

    /**
     * Asks ORDER_QUERY_MS_BANK about this order. Only status true navigates; false leaves the user
     * on this screen with no message, and a non-200 code shows the server's msg.
     */
    private fun fetchPayResultInfo() {
        RestClient.builder()
                .url(JApi.ORDER_QUERY_MS_BANK)
                .params("order_number", orderNumber)
                .success { response ->
                    try {
                        val json = JSON.parseObject(response)
                        val code = json.getString("code")
                        if ("200" == code) {
                            //参数配置
                            val data = json.getJSONObject("data")
                            val state = data.getBoolean("status")
                            if (state) {
                                this@MultipleConfirmSuccessDelegate.updatePaySuccessUI()
                            }
                        } else {
                            ToastUtils.showShort(json.getString("msg"))
                        }
                    } catch (e: Exception) {
                    }
                }
                .build().post()
    }

    /**
     * Uses horizontal slide transitions when this screen is started or popped.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Reached from PayAsyncTask for Alipay and from the weChatFastPay callback. It uses the
     * activity's application context so the toast does not depend on this fragment's view.
     */
    override fun onPaySuccess() {
        ToastHelper.showOther(
                this@MultipleConfirmSuccessDelegate.proxyActivity.applicationContext,
                "支付成功"
        )
        updatePaySuccessUI()
    }

    private fun updatePaySuccessUI() {
        // The order list replaces this screen, so back does not return to the already paid order's
        // confirmation.
        supportDelegate.startWithPop(MyOrderParentDelegate.create(0))
    }

    /**
     * The pending, failed and cancelled callbacks only toast and keep this screen, so the user can
     * open the picker again and retry.
     */
    override fun onPaying() {
        ToastUtils.showShort("正在支付")
    }

    override fun onPayFail() {
        ToastUtils.showShort("支付失败")
    }

    override fun onPayCancel() {
        ToastUtils.showShort("取消支付")
    }

    override fun onPayConnectError() {

    }
}
