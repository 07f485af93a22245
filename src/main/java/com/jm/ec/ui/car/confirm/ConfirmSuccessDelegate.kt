/*
 * Shows the order-submitted screen for one order and lets the user pay for it or leave. create
 * puts the order number and amount into arguments, and onCreate reads them back. onLazyInitView
 * fills the labels and fetches pay-type and arrears flags into LoginHelper, and the pay button
 * branches on those flags. The options are the Alipay or WeChat SDK via SHOP_PAY,
 * startWeAction/startAliAction, a shared WeChat link, an arrears dialog or a transfer screen.
 * toWebPay records a departure to external payment so that onSupportVisible can query the result
 * on return, while SDK results are confirmed through ORDER_QUERY.
 */
package com.jm.ec.ui.car.confirm

import android.app.Activity
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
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
import com.jm.core.wechat.JumeiWechat
import com.jm.core.wechat.WXPayConstant
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.ArrearsPayHelper
import com.jm.ec.app.pay.IAlPayResultListener
import com.jm.ec.app.pay.PayAsyncTask
import com.jm.ec.app.share.WeChatShareHelper
import com.jm.ec.ui.EcBottomDelegate
import com.jm.ec.ui.car.pay.FastPayDialog
import com.jm.ec.ui.car.pay.PayToOtherProcessDelegate
import com.jm.ec.ui.car.pay.PayToOtherSuccessDelegate
import com.jm.ec.ui.car.pay.select.OrderPaySelectDelegate
import com.jm.ec.ui.personal.order.MyOrderParentDelegate
import com.jm.ui.util.ToastHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

/**
 * 提交成功
 */
class ConfirmSuccessDelegate : ZenriRioDelegate(), IAlPayResultListener {

    /**
     * Returns the layout for this screen, and every findViewById below expects its ids, such as
     * tvTitle, tv_pay and tv_order_number.
     */
    override fun setLayout(): Any {
        return R.layout.delegate_confirm_success
    }

    /**
     * Created in initView and null until onBindView runs, so the safe call in the wxHelp branch
     * shares nothing before then.
     */
    var shareHelper: WeChatShareHelper? = null

    /*
    1：已跳转到外部支付，返回页面时查询支付结果
     */
    var toWebPay = 0

    /**
     * initView runs before initListener, so shareHelper exists by the time any click handler can
     * reach it.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        // Reset on each view bind so a rebuilt view does not start with a leftover flag that would
        // trigger a payment query in onSupportVisible.
        toWebPay = 0
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "提交成功"
        shareHelper = WeChatShareHelper(requireContext())
    }

    private fun initListener() {

        //返回首页
        val tvGoHome = mRootView.findViewById<TextView>(R.id.tv_go_home)
        // startWithPop replaces this screen, so back from home does not return to the submitted
        // page.
        tvGoHome.onClick {
            supportDelegate.startWithPop(EcBottomDelegate())
        }

        //查看订单
        val tvGoOrderList = mRootView.findViewById<TextView>(R.id.tv_go_order_list)
        tvGoOrderList.onClick {
            // Pushes the order list with argument 0 and keeps this screen on the stack, unlike the
            // home and pay-success paths, which pop it.
            supportDelegate.start(MyOrderParentDelegate.create(0))
        }

        //返回
        val ivLeft = mRootView.findViewById<ImageView>(R.id.ivLeft)
        ivLeft.onClick {
            supportDelegate.pop()
        }

        //去支付
        val tvGoPay = mRootView.findViewById<TextView>(R.id.tv_pay)
        tvGoPay.onClick {
            // Accounts for which isQFKX is true skip the dialog and replace this screen with
            // OrderPaySelectDelegate, with argument 0. All others pick a method in FastPayDialog,
            // whose callback passes a type string.
            if (LoginHelper.isQFKX()) {
                supportDelegate.startWithPop(
                    OrderPaySelectDelegate.create(
                        orderNumber,
                        0
                    )
                )
            } else {
                //弹窗
                val context = requireContext()
                FastPayDialog.show(context, true) { payType ->
                    when (payType) {
                        "wx" -> {
                            // useMsPayTypeWx is the flag saved by payTypeInfo. When it is set,
                            // toWebPay is raised before startWeAction so that coming back triggers
                            // fetchPayResultInfo. Otherwise the WeChat SDK path in weChatFastPay
                            // is used.
                            if (LoginHelper.useMsPayTypeWx()) {
                                toWebPay = 1
                                startWeAction(orderNumber)
                            } else {
                                weChatFastPay(orderNumber)
                            }
                        }
                        "ali" -> {
                            // Same choice for Alipay: the useMsPayTypeAli flag sends the order to
                            // startAliAction with toWebPay raised, otherwise aliFastPay uses the
                            // SDK.
                            if (LoginHelper.useMsPayTypeAli()) {
                                toWebPay = 1
                                startAliAction(orderNumber)
                            } else {
                                aliFastPay(orderNumber)
                            }
                        }
                        "wxHelp" -> {
                            // toWebPay is raised here too, but onSupportVisible only queries the
                            // result when one of the useMsPayType flags is also on.
                            toWebPay = 1
                            // The state JSON carries the order number, for example order A1 gives
                            // {"id":"123456789","order_number":"A1"}. It is URL-encoded once for
                            // the state parameter, while the redirect URI embeds it raw and is
                            // then encoded as a whole.
                            val state =
                                "{\"id\":\"123456789\",\"order_number\":\"${orderNumber}\"}"
                            val stateEnc = URLEncoderHelper.toURLEncoded(state)
                            val redirectURI =
                                URLEncoderHelper.toURLEncoded("${JApi.ROOT_URL}/pay/order-detail?state=$state")
                            val url =
                                "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=${redirectURI}&response_type=code&scope=snsapi_base&state=${stateEnc}&connect_redirect=1#wechat_redirect"
                            // Shares the link as a web page whose title holds the shop name and
                            // payMoney as given.
                            shareHelper?.shareWebPage(
                                requireContext(),
                                "${LoginHelper.shopName()}报货需支付${payMoney}元，点击进入在线支付",
                                url,
                                R.drawable.app_logo
                            )
                        }
                        "arrearsHelp" -> {
                            // Arrears payment does not leave the app, so toWebPay is cleared.
                            // Nothing is shown when proxyActivity is null.
                            toWebPay = 0
                            val context = proxyActivity
                            if (context != null) {
                                val dialog =
                                    MaterialDialog(context).cancelable(false)
                                dialog.apply {
                                    // Binding to this delegate's lifecycle ties the dialog to it,
                                    // and cancelable(false) means only the two buttons close it.
                                    lifecycleOwner(this@ConfirmSuccessDelegate)
                                    cornerRadius(8f)
                                    title(text = "温馨提示")
                                    message(text = "您已选择【欠款支付】方式，是否继续提交?")
                                    negativeButton(text = "取消")
                                    // Only the positive button submits, sending the current
                                    // orderNumber through addOrderInfoWithArrears.
                                    positiveButton(
                                        text = "确定",
                                        click = {
                                            //欠款订单提交
                                            addOrderInfoWithArrears(orderNumber)
                                        })
                                    // Both action buttons get the same text color.
                                    getActionButton(WhichButton.POSITIVE).updateTextColor(
                                        Color.parseColor(
                                            "#3aaefc"
                                        )
                                    )
                                    getActionButton(WhichButton.NEGATIVE).updateTextColor(
                                        Color.parseColor(
                                            "#3aaefc"
                                        )
                                    )
                                    show()
                                }
                            }
                        }
                        "transfer" -> {
                            // Pushes PayToOtherProcessDelegate with the amount and order number on
                            // top of this screen, so back returns here.
                            toWebPay = 0
                            supportDelegate.start(
                                PayToOtherProcessDelegate.create(
                                    "transfer",
                                    payMoney,
                                    orderNumber
                                )
                            )
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Once ArrearsPayHelper.pay invokes the lambda, this screen is replaced by
     * PayToOtherSuccessDelegate with the same amount and order number.
     */
    private fun addOrderInfoWithArrears(orderNumber: String) {
        ArrearsPayHelper.pay(orderNumber) {
            supportDelegate.startWithPop(
                PayToOtherSuccessDelegate.create(
                    payMoney,
                    orderNumber
                )
            )
        }
    }

    /**
     * 支付宝快速订单提交
     * @param orderNumber
     */
    private fun aliFastPay(orderNumber: String) {
        //存储订单号和支付来源
        ZenriRio.getConfigurator().withPaySource("ali")
        // The order number and pay source are stored globally before the request because
        // onPaySuccess reads them from ZenriRio configuration, not from this delegate's fields.
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        // Requests a pay string from SHOP_PAY. On code "200" the data field goes to PayAsyncTask,
        // which receives this delegate as its IAlPayResultListener, and other codes toast the
        // server msg.
        RestClient.builder()
            .url(JApi.SHOP_PAY)
            .params("order_number", orderNumber)
            .params("pay_name", "ali")
            .success { response ->
                JLogger.e("PAY_SIGN", response)
                // A body that does not parse to an object fails the !!, and that exception, like
                // any other here, is swallowed with no message to the user.
                try {
                    val jsonObject: JSONObject? = JSON.parseObject(response)
                    val code = jsonObject!!.getString("code")
                    if ("200" == code) {
                        val payInfo = jsonObject.getString("data")

                        // proxyActivity is cast to Activity, and the task runs on the shared
                        // thread pool instead of AsyncTask's serial default executor.
                        val task = PayAsyncTask(
                            proxyActivity as Activity,
                            this
                        )
                        task.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            payInfo
                        )
                    } else {
                        val msg = jsonObject.getString("msg")
                        ToastUtils.showShort(msg)
                    }
                } catch (ignore: Exception) {
                }
            }
            .build()
            .post()
    }

    /**
     * 微信快速订单提交
     * @param orderNumber
     */
    private fun weChatFastPay(orderNumber: String) {
        //存储订单号和支付来源
        ZenriRio.getConfigurator().withPaySource("wx")
        // Stored for onPaySuccess, as in aliFastPay.
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)

        // Registered before the request so that a result posted to CallbackManager under
        // ON_WECHAT_PAY reaches onPaySuccess. Only WX_PAY_SUCCESS is acted on, and other results
        // do nothing here.
        CallbackManager.getInstance()
            .addCallback(CallbackType.ON_WECHAT_PAY) { o ->
                if (o == WXPayConstant.WX_PAY_SUCCESS) {
                    onPaySuccess()
                }
            }
        val api = JumeiWechat.getInstance().wxapi
        // The same app id registers the API and is set on the PayReq, so the request names the
        // registered app.
        val appId = ZenriRio.getConfiguration<String>(ConfigKeys.WE_CHAT_APP_ID)
        api.registerApp(appId)
        RestClient.builder()
            .url(JApi.SHOP_PAY)
            .params("order_number", orderNumber)
            .params("pay_name", "wx")
            .success { response ->
                try {
                    val jsonObject: JSONObject? = JSON.parseObject(response)
                    val code = jsonObject!!.getString("code")
                    if ("200" == code) {
                        val jsonObjectData = jsonObject.getJSONObject("data")

                        // Each key of data maps one-to-one onto a PayReq field. A missing key
                        // gives null from getString, and the request is still sent.
                        val prepayid = jsonObjectData.getString("prepayid")
                        val partnerid = jsonObjectData.getString("partnerid")
                        val packageValue = jsonObjectData.getString("package")
                        val timestamp = jsonObjectData.getString("timestamp")
                        val noncestr = jsonObjectData.getString("noncestr")
                        val sign = jsonObjectData.getString("sign")
                        val request = PayReq()
                        request.appId = appId
                        request.prepayId = prepayid
                        request.partnerId = partnerid
                        request.packageValue = packageValue
                        request.timeStamp = timestamp
                        request.nonceStr = noncestr
                        request.sign = sign
                        // sendReq hands the request to WeChat, and the outcome arrives through the
                        // callback registered above, not through this response.
                        api.sendReq(request)
                    } else {
                        val msg = jsonObject.getString("msg")
                        ToastUtils.showShort(msg)
                    }
                } catch (ignore: Exception) {
                }
            }
            .build()
            .post()
    }

    /**
     * Set from arguments in onCreate. It is empty when the argument is missing, and the requests
     * then send an empty order_number.
     */
    var orderNumber: String = ""
    /**
     * Shown unchanged in tv_pay_money and in the share text, and never parsed as a number.
     */
    private var payMoney: String = ""

    /**
     * Arguments are read here, before any view callback, so the labels and click handlers see the
     * values passed to create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderNumber = arguments?.getString(ARGS_ORDER_NUMBER) ?: ""
        payMoney = arguments?.getString(ARGS_PAY_MONEY) ?: ""
    }

    /**
     * Fills the labels and starts both flag fetches. Their results only land in LoginHelper and
     * take effect at the next pay click or visibility check.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val tvOrderNumber = mRootView.findViewById<TextView>(R.id.tv_order_number)
        tvOrderNumber.text = "订单编号（$orderNumber）"
        val tvPayMoney = mRootView.findViewById<TextView>(R.id.tv_pay_money)
        tvPayMoney.text = payMoney

        fetchPayTypeInfo()
        fetchQfCanQkzfInfo()
    }

    /**
     * 查询欠款支付权限
     */
    private fun fetchQfCanQkzfInfo() {
        // Only isQFKX accounts ask for arrears permission. A "200" reply with power true saves 2
        // through saveIsArrears and power false saves 0, while other replies or parse errors leave
        // the saved value unchanged.
        if (LoginHelper.isQFKX()) {
            RestClient.builder().url(JApi.MANAGER_QF_CAN_QKZF).success { response ->
                JLogger.json(response)
                try {
                    val jsonObject: JSONObject? = JSON.parseObject(response)
                    val code = jsonObject!!.getString("code")
                    if ("200" == code) {
                        val jsonObjectData = jsonObject.getJSONObject("data")
                        val canPayArrears = jsonObjectData.getBoolean("power")
                        if (canPayArrears) {
                            LoginHelper.saveIsArrears(2)
                        } else {
                            LoginHelper.saveIsArrears(0)
                        }
                    }
                } catch (ignore: Exception) {
                }
            }.build().post()
        }
    }

    /**
     * 获取支付方式参数
     */
    private fun fetchPayTypeInfo() {
        // Asks for the pay-type flags, and the response is handled in payTypeInfo.
        RestClient.builder()
            .url(JApi.CMBC_PAY_INFO_NEW)
            .success { response ->
                payTypeInfo(response)
            }
            .build()
            .post()
    }

    /**
     * Saves cmbc_wechat and cmbc_ali as the flags read by the pay dialog and onSupportVisible. For
     * example, data {"cmbc_wechat":true,"cmbc_ali":false} routes WeChat through startWeAction and
     * Alipay through aliFastPay. A non-200 code saves nothing.
     */
    private fun payTypeInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject: JSONObject? = JSON.parseObject(response)
            val code = jsonObject!!.getString("code")
            if ("200" == code) {
                val jsonObjectData = jsonObject.getJSONObject("data")
                val payTypeWx = jsonObjectData.getBoolean("cmbc_wechat")
                val payTypeAli = jsonObjectData.getBoolean("cmbc_ali")

                LoginHelper.saveUseMsPayTypeWx(payTypeWx)
                LoginHelper.saveUseMsPayTypeAli(payTypeAli)
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Runs each time this screen becomes visible, including on return from external payment.
     * toWebPay is cleared before the query, so one departure leads to at most one result check.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
        if ((LoginHelper.useMsPayTypeWx() || LoginHelper.useMsPayTypeAli()) && toWebPay == 1) {
            toWebPay = 0
            fetchPayResultInfo()
        }
    }

    /**
     * 查询支付结果
     */
    private fun fetchPayResultInfo() {
        // Asks ORDER_QUERY_MS_BANK about this order. A true status moves to the order list, a
        // false one stays here silently, and a non-200 code shows the server msg.
        RestClient.builder()
            .url(JApi.ORDER_QUERY_MS_BANK)
            .params("order_number", orderNumber)
            .success { response ->
                try {
                    val jsonObject: JSONObject? = JSON.parseObject(response)
                    val code = jsonObject!!.getString("code")
                    if ("200" == code) {
                        val jsonObjectData = jsonObject.getJSONObject("data")
                        val s = jsonObjectData.getBoolean("status")
                        if (s) {
                            updatePaySuccessUI()
                        }
                    } else {
                        val msg = jsonObject.getString("msg")
                        ToastUtils.showShort(msg)
                    }
                } catch (ignore: Exception) {
                }
            }
            .build()
            .post()
    }

    /**
     * Horizontal slide animation for transitions into and out of this delegate.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * 支付成功回调
     */
    override fun onPaySuccess() {
        //去验证一下
        ToastHelper.showOther(
            proxyActivity.applicationContext,
            "支付成功"
        )
        // The toast shows before verification. ORDER_QUERY then checks the order number and pay
        // source stored by aliFastPay or weChatFastPay, and only a confirmed state leaves this
        // screen.
        RestClient.builder()
            .url(JApi.ORDER_QUERY)
            .params("order_number", ZenriRio.getConfiguration<Any>(ConfigKeys.ORDER_NUMBER))
            .params("pay_name", ZenriRio.getConfiguration<Any>(ConfigKeys.PAY_SOURCE))
            .success { response ->
                handlePaySuccessResult(response)
            }
            .build()
            .post()
    }

    /**
     * For example, {"code":"200","data":{"state":1}} calls updatePaySuccessUI. Any other state,
     * including 0 from a missing key through getIntValue, keeps the screen, and exceptions are
     * printed rather than swallowed.
     */
    private fun handlePaySuccessResult(response: String) {
        JLogger.e(response)
        try {
            val jsonObject: JSONObject? = JSON.parseObject(response)
            val code = jsonObject!!.getString("code")
            if ("200" == code) {
                val jsonObjectData = jsonObject.getJSONObject("data")
                val state = jsonObjectData.getIntValue("state")
                //1：支付成功
                if (state == 1) {
                    updatePaySuccessUI()
                }
            } else {
                val msg = jsonObject.getString("msg")
                ToastUtils.showShort(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every confirmed payment ends here, replacing this screen with the order list so back does
     * not return to the unpaid page.
     */
    private fun updatePaySuccessUI() {
        supportDelegate.startWithPop(MyOrderParentDelegate.create(0))
    }

    /**
     * Connection errors reported to this listener produce no message and no navigation.
     */
    override fun onPayConnectError() {
    }

    /**
     * This callback and the fail and cancel ones only toast; they neither change toWebPay nor
     * navigate.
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

    companion object {

        private const val ARGS_ORDER_NUMBER = "ARGS_ORDER_NUMBER"
        private const val ARGS_PAY_MONEY = "ARGS_PAY_MONEY"
        /**
         * Both values go into arguments so the restored fragment gets them back and onCreate reads
         * them. Null strings become empty there.
         */
        fun create(orderNumber: String, payMoney: String): ConfirmSuccessDelegate {
            val delegate = ConfirmSuccessDelegate()
            val bundle = Bundle()
            bundle.putString(ARGS_ORDER_NUMBER, orderNumber)
            bundle.putString(ARGS_PAY_MONEY, payMoney)
            delegate.arguments = bundle
            return delegate
        }
    }
}
