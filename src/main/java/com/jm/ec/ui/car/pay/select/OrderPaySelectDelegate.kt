/*
 * Runs the order payment choice screen. On first show it asks the server for the order's funds
 * breakdown, stores the returned amounts and flags in fields, and redraws the balance and rebate
 * deduction rows. Toggling either row flips a flag and posts the funds request again, so the
 * server recomputes what is still due (payMoney). The commit button then takes one of three
 * routes: a rebate-only confirmation, a cancel-funds call followed by the chosen outside channel,
 * or a security check screen when the balance is used. Outside channels report back through the
 * pay listener callbacks, or, for web payment, through toWebPay, which makes onSupportVisible
 * query the result when this screen is shown again.
 */
package com.jm.ec.ui.car.pay.select

import android.app.Activity
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View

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
import com.tencent.mm.opensdk.modelpay.PayReq

import kotlinx.android.synthetic.main.delegate_order_pay_select.view.*

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * @desc 订单支付选择页面
 */
class OrderPaySelectDelegate : ZenriRioDelegate(), IAlPayResultListener {

    /**
     * Argument keys written by create and read back in onCreate. A delegate built without create
     * falls back to "" for the order number and 0 for the type.
     */
    companion object {
        private const val ARGS_ORDER_NUMBER = "ARGS_ORDER_NUMBER"
        private const val ARGS_TYPE = "ARGS_TYPE"

        /**
         * Packs the order number and type into the fragment arguments, so they are still there
         * when the fragment is recreated. Both are read in onCreate.
         */
        fun create(orderNumber: String, type: Int): OrderPaySelectDelegate {
            val fragment = OrderPaySelectDelegate()
            val args = Bundle()
            args.putString(ARGS_ORDER_NUMBER, orderNumber)
            args.putInt(ARGS_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onCreate, and posted as order_number by every request in this screen.
     */
    var orderNumber = ""
    /**
     * Set to 1 just before leaving for a web payment (the WeChat or Alipay web route, or the
     * shared link). onSupportVisible resets it to 0 before querying, so the result query runs once
     * per return.
     */
    var toWebPay = 0// 0 未跳转网页支付  1 网页支付
    /**
     * Read from the arguments and only passed on to SafeCheckDelegate.
     */
    var myType = 0
    /**
     * Whether the account balance deduction is selected. It starts true, but every successful
     * funds reply overwrites it with is_funds, so the server's answer wins over a local toggle.
     */
    var zxkMoneyIsChecked = true
    /**
     * Rebate counterpart of zxkMoneyIsChecked. Every successful funds reply overwrites it with
     * is_rebate.
     */
    var fleMoneyIsChecked = true
    /**
     * Amount still due, taken from the reply's diff field. An exact string match with "0.00"
     * decides whether an outside method is needed. Before the first reply it is "", which does not
     * match, so methods can already be picked.
     */
    private var payMoney = ""
    /**
     * Starts at "0.00", which blocks the balance toggle until a reply with a nonzero funds balance
     * arrives.
     */
    private var balanceFund = "0.00"
    private var fundsTotals = "0.00"
    /**
     * Holds balance.rate from the reply. The rebate row's click handler compares this value, not
     * the displayed rebate balance, against "0.00".
     */
    private var balanceRates = "0.00"
    /**
     * Rebate amount actually used, from the last funds reply. It is shown on the success screen
     * after a rebate-only payment.
     */
    private var actualRebateUsed = "0.00"
    /**
     * Code of the chosen outside method: "1" WeChat, "2" Alipay, "3" bank transfer, "4" shared pay
     * link, "5" arrears, and "" for none. updateUI clears it when nothing remains to pay.
     */
    var payChecked = ""
    //是否可使用中信款
    var canUseFunds = false
    //是否可使用返利款
    var canUseRebate = false
    /**
     * Created in initView because it needs a context. Only option "4" uses it.
     */
    private var shareHelper: WeChatShareHelper? = null

    override fun setLayout(): Any = R.layout.delegate_order_pay_select

    /**
     * Runs once the layout is inflated. It only sets up views and listeners; the first data load
     * waits for onLazyInitView.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        toWebPay = 0
        mRootView.tvTitle.text = "订单支付"
        // The arrears row is shown only when LoginHelper.isArrears() returns 2. Otherwise code "5"
        // cannot be picked on this screen.
        mRootView.layout_qk_pay.visibility = if (LoginHelper.isArrears() == 2) {
            View.VISIBLE
        } else {
            View.GONE
        }
        shareHelper = WeChatShareHelper(requireContext())
    }

    private fun initListener() {
        mRootView.ivLeft.onClick {
            supportDelegate.pop()
        }

        // Checks run in order: a zero funds balance, then canUseFunds. Only when both pass is the
        // flag flipped. The check icon changes only after the server reply reaches updateUI, not
        // right away.
        mRootView.layout_funds.onClick {
            if (balanceFund == "0.00") {
                ToastUtils.showShort("账户余额不足,暂不可使用")
                return@onClick
            }

            if (!canUseFunds) {
                ToastUtils.showShort("该订单无专项品种，暂不可使用账户余额支付")
                return@onClick
            }

            zxkMoneyIsChecked = !zxkMoneyIsChecked
            // The new request carries both current flags, so the server recomputes diff and the
            // used amounts for the new combination.
            fetchOrderFundsInfo(false)
        }

        mRootView.layout_rebate.onClick {
            // Both refusals show the same message. The first compares balanceRates, which is the
            // reply's rate value.
            if (balanceRates == "0.00") {
                ToastUtils.showShort("暂不可使用返利款，如有疑问请联系业务经理")
                return@onClick
            }
            if (!canUseRebate) {
                ToastUtils.showShort("暂不可使用返利款，如有疑问请联系业务经理")
                return@onClick
            }
            // Flipped locally, then confirmed or overridden by is_rebate in the reply.
            fleMoneyIsChecked = !fleMoneyIsChecked
            fetchOrderFundsInfo(false)
        }

        // The five method rows share one pattern: when something remains to pay, the row stores
        // its code and lights only its own icon. When payMoney is "0.00", the deductions cover the
        // order and the row only shows a toast.
        mRootView.layout_wechat_pay.onClick {
            if (payMoney == "0.00") {
                ToastUtils.showShort("无需使用其他支付方式")
            } else {
                payChecked = "1"
                mRootView.iv_pay_wechat.setImageResource(R.drawable.ic_select_1)
                mRootView.iv_pay_ali.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_bank_transfer.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_other.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_qk.setImageResource(R.drawable.ic_select_0)
            }
        }

        mRootView.layout_alipay.onClick {
            if (payMoney == "0.00") {
                ToastUtils.showShort("无需使用其他支付方式")
            } else {
                // Alipay is code "2", which cancelFundsInfo routes to the web or native Alipay
                // flow.
                payChecked = "2"
                mRootView.iv_pay_ali.setImageResource(R.drawable.ic_select_1)
                mRootView.iv_pay_wechat.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_bank_transfer.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_other.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_qk.setImageResource(R.drawable.ic_select_0)
            }
        }

        mRootView.layout_bank_transfer.onClick {
            if (payMoney == "0.00") {
                ToastUtils.showShort("无需使用其他支付方式")
            } else {
                // Bank transfer is code "3", which opens the transfer process screen and does not
                // query a result on return.
                payChecked = "3"
                mRootView.iv_pay_bank_transfer.setImageResource(R.drawable.ic_select_1)
                mRootView.iv_pay_ali.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_wechat.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_other.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_qk.setImageResource(R.drawable.ic_select_0)
            }
        }

        mRootView.layout_others_pay.onClick {
            if (payMoney == "0.00") {
                ToastUtils.showShort("无需使用其他支付方式")
            } else {
                // Code "4" shares a WeChat link so someone else can pay the order.
                payChecked = "4"
                mRootView.iv_pay_other.setImageResource(R.drawable.ic_select_1)
                mRootView.iv_pay_bank_transfer.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_ali.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_wechat.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_qk.setImageResource(R.drawable.ic_select_0)
            }
        }

        mRootView.layout_qk_pay.onClick {
            if (payMoney == "0.00") {
                ToastUtils.showShort("无需使用其他支付方式")
            } else {
                // Code "5" leads to the arrears confirmation dialog.
                payChecked = "5"
                mRootView.iv_pay_qk.setImageResource(R.drawable.ic_select_1)
                mRootView.iv_pay_other.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_bank_transfer.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_ali.setImageResource(R.drawable.ic_select_0)
                mRootView.iv_pay_wechat.setImageResource(R.drawable.ic_select_0)
            }
        }

        // Routing by flags. With the balance off, rebate on and payMoney "0.00", the order goes to
        // the rebate confirmation. With the balance off in any other case, a method is required
        // and cancelFundsInfo runs first. With the balance on, a method is required only if
        // something remains. Example: balance off, rebate on, diff "35.00" takes the second branch
        // and needs a method.
        mRootView.tv_commit_order.onClick {
            if (!zxkMoneyIsChecked) {
                if (fleMoneyIsChecked && payMoney == "0.00") {//使用返利款抵扣
                    goRebatePay()
                } else {//未使用账户余额，直接用其他方式支付
                    if (payChecked.isEmpty()) {
                        ToastUtils.showShort("请选择支付方式")
                        return@onClick
                    }
                    // Passes the chosen code in, and the server call must succeed before any
                    // channel starts.
                    cancelFundsInfo(payChecked)
                }
            } else {
                // When the balance and rebate cover everything (payMoney "0.00"), payChecked may
                // be "" and is passed on as is.
                if (payMoney != "0.00" && payChecked.isEmpty()) {
                    ToastUtils.showShort("请选择支付方式")
                    return@onClick
                }
                // Hands the order, the method code, both deduction flags and myType to the
                // security check screen.
                supportDelegate.start(
                    SafeCheckDelegate.create(
                        orderNumber,
                        payChecked,
                        zxkMoneyIsChecked,
                        fleMoneyIsChecked,
                        myType
                    )
                )
            }
        }

    }

    /**
     * 支付宝快捷支付
     */
    private fun aliFastPay(orderNumber: String) {
        // Records the pay source and order number in the global configurator before the request,
        // because onPaySuccess reads them back from there rather than from fields.
        ZenriRio.getConfigurator().withPaySource("ali")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        // A 200 reply's data is the signed order string. It goes to PayAsyncTask on the thread
        // pool, with this delegate as the listener, so results arrive in onPaySuccess and the
        // other callbacks.
        RestClient.builder().url(JApi.SHOP_PAY)
            .params("order_number", orderNumber)
            .params("pay_name", "ali")
            .success { response ->
                JLogger.e("PAY_SIGN", response)
                try {
                    val jsonObject = JSON.parseObject(response)
                    val code = jsonObject.getString("code")
                    if ("200" == code) {
                        val sign = jsonObject.getString("data")
                        PayAsyncTask(proxyActivity as Activity, this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, sign
                        )
                    } else {
                        // A non-200 reply shows the server's msg, and no payment starts.
                        ToastUtils.showShort(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {

                }
            }
            .build().post()
    }

    /**
     * 微信快捷支付
     */
    private fun weChatFastPay(orderNumber: String) {
        // Same configurator bookkeeping as aliFastPay, with source "wx", for use by onPaySuccess.
        ZenriRio.getConfigurator().withPaySource("wx")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        // Registered before the request so it is in place when WeChat returns. Only the success
        // code leads to onPaySuccess; any other code does nothing here.
        CallbackManager.getInstance().addCallback(CallbackType.ON_WECHAT_PAY) { args ->
            val code = args as Int?
            if (code == WXPayConstant.WX_PAY_SUCCESS) {
                onPaySuccess()
            }
        }
        val wxapi = JumeiWechat.getInstance().wxapi
        val appId = ZenriRio.getConfiguration<String>(ConfigKeys.WE_CHAT_APP_ID)
        // The app id from the configuration is registered with the WeChat API before sendReq, and
        // the same id is put into the PayReq below.
        wxapi.registerApp(appId)
        RestClient.builder().url(JApi.SHOP_PAY)
            .params("order_number", orderNumber)
            .params("pay_name", "wx")
            .success { response ->
                try {
                    val jsonObject = JSON.parseObject(response)
                    val code = jsonObject.getString("code")
                    if ("200" == code) {
                        // The data object must carry prepayid, partnerid, package, timestamp,
                        // noncestr and sign. Each one is copied into the PayReq.
                        val data = jsonObject.getJSONObject("data")
                        val prepayId = data.getString("prepayid")
                        val partnerId = data.getString("partnerid")
                        val packageValue = data.getString("package")
                        val timestamp = data.getString("timestamp")
                        val nonceStr = data.getString("noncestr")
                        val sign = data.getString("sign")

                        val req = PayReq()
                        req.appId = appId //微信分配的appId
                        req.prepayId = prepayId
                        req.partnerId = partnerId //微信支付分配的商户号
                        req.packageValue = packageValue
                        req.timeStamp = timestamp //时间戳
                        req.nonceStr = nonceStr //随机字符串
                        req.sign = sign //签名
                        // 发送给微信 唤起微信
                        wxapi.sendReq(req)
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {

                }
            }
            .build().post()
    }

    /**
     * Hands the order to ArrearsPayHelper.pay. When its callback runs, this screen is replaced by
     * the success screen showing payMoney.
     */
    fun addOrderInfoWithArrears(orderNumber: String) {
        ArrearsPayHelper.pay(orderNumber) {
            supportDelegate
                .startWithPop(PayToOtherSuccessDelegate.create(payMoney, orderNumber))
        }
    }

    /**
     * 使用返利款提交订单
     */
    private fun addOrderInfoWithRebate(orderNumber: String) {
        // Posts only the order number. The reply goes to handleRebateInfo.
        RestClient.builder().url(JApi.REBATE_SHOP_PAY)
            .params("order_number", orderNumber)
            .success { response ->
                handleRebateInfo(response)
            }
            .build().post()
    }

    /**
     * 返利款付款回调
     */
    private fun handleRebateInfo(response: String) {
        // Logs the raw reply as JSON before parsing.
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                // The success screen shows actualRebateUsed from the last funds reply, not from
                // this response. A non-200 code shows nothing.
                supportDelegate
                    .startWithPop(
                        PayToOtherSuccessDelegate.create(
                            actualRebateUsed,
                            orderNumber
                        )
                    )
            }
        } catch (e: Exception) {

        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load sends only the order number (isFirstInit true), so the server picks the
        // initial flags, and these then replace the local defaults.
        fetchOrderFundsInfo(true)
    }

    /**
     * Used when the balance is not deducted. It posts the rebate flag to CANCEL_FUNDS_INFO and
     * starts the channel for the payChecked parameter only after a 200 reply.
     */
    private fun cancelFundsInfo(payChecked: String) {
        RestClient.builder().url(JApi.CANCEL_FUNDS_INFO)
            .params("order_number", orderNumber)
            .params("rebate", if (fleMoneyIsChecked) 1 else 0)
            .success { response ->
                JLogger.json(response)
                try {
                    val jsonObject = JSON.parseObject(response)
                    val code = jsonObject.getString("code")
                    if ("200" == code) {
                        when (payChecked) {
                            "1" -> {
                                // A web route applies when LoginHelper says so. toWebPay is set to
                                // 1 so the return to this screen triggers fetchPayResultInfo;
                                // otherwise native WeChat pay runs.
                                if (LoginHelper.useMsPayTypeWx()) {
                                    toWebPay = 1
                                    startWeAction(orderNumber)
                                } else {
                                    weChatFastPay(orderNumber)
                                }
                            }
                            "2" -> {
                                // Same choice for Alipay, between the web action and the native
                                // SDK flow.
                                if (LoginHelper.useMsPayTypeAli()) {
                                    toWebPay = 1
                                    startAliAction(orderNumber)
                                } else {
                                    aliFastPay(orderNumber)
                                }
                            }
                            "3" -> {
                                // Transfer needs no result query on return, so toWebPay stays 0
                                // while the process screen gets "transfer", payMoney and the
                                // order.
                                toWebPay = 0
                                supportDelegate.start(
                                    PayToOtherProcessDelegate.create(
                                        "transfer",
                                        payMoney,
                                        orderNumber
                                    )
                                )
                            }
                            "4" -> {
                                // Builds a WeChat OAuth authorize link. Its redirect_uri points at
                                // the order-detail page under JApi.ROOT_URL with a JSON state
                                // holding this order number, and both that URI and the state
                                // parameter are URL-encoded.
                                toWebPay = 1
                                val newUrl =
                                    "{\"id\":\"123456789\",\"order_number\":\"" + orderNumber + "\"}"
                                val url =
                                    "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=" + URLEncoderHelper
                                        .toURLEncoded(JApi.ROOT_URL + "/pay/order-detail?state=" + "{\"id\":\"123456789\",\"order_number\":\"" + orderNumber + "\"}") +
                                            "&response_type=code&scope=snsapi_base&state=" + URLEncoderHelper.toURLEncoded(
                                        newUrl
                                    ) +
                                            "&connect_redirect=1#wechat_redirect"
                                // Shares the link as a web page whose text includes the shop name
                                // and payMoney. If shareHelper is null, nothing is shared, but
                                // toWebPay is still 1.
                                shareHelper?.shareWebPage(
                                    requireContext(),
                                    LoginHelper.shopName() + "报货需支付" + payMoney + "元，点击进入在线支付",
                                    url,
                                    R.drawable.app_logo
                                )
                            }
                            "5" -> {
                                // Arrears needs explicit confirmation. Cancel closes the dialog
                                // and does nothing else; confirm calls addOrderInfoWithArrears.
                                toWebPay = 0
                                proxyActivity?.let {
                                    MaterialDialog(it).show {
                                        // Not cancelable, so the user must press a button.
                                        // lifecycleOwner ties the dialog to this delegate's
                                        // lifecycle, so it is dismissed when this delegate is
                                        // destroyed.
                                        cancelable(false)
                                        lifecycleOwner(this@OrderPaySelectDelegate)
                                        cornerRadius(8f)
                                        title(text = "温馨提示")
                                        message(text = "您已选择【欠款支付】方式，是否继续提交?")
                                        negativeButton(text = "取消")
                                        positiveButton(text = "确定") {
                                            addOrderInfoWithArrears(orderNumber)
                                        }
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
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {

                }
            }
            .build().post()
    }

    /**
     * 返利款支付弹窗
     */
    private fun goRebatePay() {
        // Same dialog pattern as arrears. Confirm posts the rebate-only payment through
        // addOrderInfoWithRebate.
        toWebPay = 0
        proxyActivity?.let {
            MaterialDialog(it).show {
                cancelable(false)
                lifecycleOwner(this@OrderPaySelectDelegate)
                cornerRadius(8f)
                title(text = "温馨提示")
                message(text = "您已选择【返利款抵扣】方式，是否继续提交?")
                negativeButton(text = "取消")
                positiveButton(text = "确定") {
                    addOrderInfoWithRebate(orderNumber)
                }
                getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
            }
        }
    }

    /**
     * The first call omits funds and rebate. Later calls send both current flags as 1 or 0, for
     * example balance on and rebate off gives funds=1, rebate=0. Both paths end in
     * handleOrderFundsResult.
     */
    private fun fetchOrderFundsInfo(isFirstInit: Boolean) {
        if (isFirstInit) {
            RestClient.builder().url(JApi.ORDER_FUNDS_INFO)
                .params("order_number", orderNumber)
                .success { response ->
                    handleOrderFundsResult(response)
                }
                .build().post()
        } else {
            RestClient.builder().url(JApi.ORDER_FUNDS_INFO)
                .params("order_number", orderNumber)
                .params("funds", if (zxkMoneyIsChecked) 1 else 0)//中信款
                .params("rebate", if (fleMoneyIsChecked) 1 else 0)//返利款
                .success { response ->
                    handleOrderFundsResult(response)
                }
                .build().post()
        }
    }

    /**
     * Parses the funds reply. Missing string fields become "", and a missing balance object or
     * field becomes "0.00". Only a "200" code updates the state.
     */
    private fun handleOrderFundsResult(response: String) {
        JLogger.e(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                val data = jsonObject.getJSONObject("data")
                val mobile = data.getString("mobile") ?: ""
                val member_id = data.getIntValue("member_id")
                val diff = data.getString("diff") ?: "" //需要支付的金额
                val paid = data.getString("paid") ?: ""
                val total = data.getString("total")
                val fundsTotal = data.getString("fundsTotal") ?: ""
                val rebateTotal = data.getString("rebateTotal") ?: ""
                val rebateTotalRate = data.getString("rebateTotalRate") ?: ""
                val actual_deduct = data.getString("actual_deduct") ?: ""
                val actual_funds_used = data.getString("actual_funds_used") ?: ""
                val actual_rebate_used = data.getString("actual_rebate_used") ?: ""
                val is_funds = data.getBoolean("is_funds")//是否选择使用中信款
                val is_rebate = data.getBoolean("is_rebate")//是否选择使用返利款
                // These two flags are kept in fields because the toggle handlers check them on
                // later clicks.
                canUseFunds = data.getBoolean("can_use_funds")//是否可使用中信款
                canUseRebate = data.getBoolean("can_use_rebate")//是否可使用返利款
                val balanceObj = data.getJSONObject("balance")
                // With no balance object, all three balances become "0.00". The funds value then
                // blocks the balance toggle, and the rate value blocks the rebate toggle.
                val balanceFunds = balanceObj?.getString("funds") ?: "0.00"
                val balanceRebate = balanceObj?.getString("rebate") ?: "0.00"
                val balanceRate = balanceObj?.getString("rate") ?: "0.00"

                // All server-derived state reaches the fields and views only through updateUI.
                updateUI(
                    mobile,
                    diff,
                    paid,
                    fundsTotal,
                    rebateTotal,
                    rebateTotalRate,
                    actual_deduct,
                    actual_funds_used,
                    actual_rebate_used,
                    balanceFunds,
                    balanceRebate,
                    balanceRate,
                    is_funds,
                    is_rebate
                )
            } else {
                // On any other code the server's msg is shown, and the previous amounts and flags
                // are kept.
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the fields first and then redraws. The check icons read the fields just set from
     * is_funds and is_rebate, so they show the server's choice. Example: diff "12.50" shows the
     * hint with ￥12.50, while diff "0.00" hides the hint and clears payChecked.
     */
    private fun updateUI(
        mobile: String,
        diff: String,
        paid: String,
        fundsTotal: String,
        rebateTotal: String,
        rebateTotalRate: String,
        actual_deduct: String,
        actual_funds_used: String,
        actual_rebate_used: String,
        balanceFunds: String,
        balanceRebate: String,
        balanceRate: String,
        is_funds: Boolean,
        is_rebate: Boolean
    ) {
        payMoney = diff
        actualRebateUsed = actual_rebate_used
        fundsTotals = fundsTotal
        balanceFund = balanceFunds
        balanceRates = balanceRate
        zxkMoneyIsChecked = is_funds
        fleMoneyIsChecked = is_rebate

        // The amount row shows the reply's paid value, not diff.
        mRootView.tv_amount.text = paid
        mRootView.tv_funds_text.text = "账户余额抵扣(现￥${balanceFunds})"
        mRootView.tv_funds_text_1.text = "-￥${actual_funds_used}"
        mRootView.tv_rebate_text.text = "返利款抵扣(现￥${balanceRebate})"
        mRootView.tv_rebate_text_1.text = "-￥${actual_rebate_used}"
        if (diff != "0.00") {
            mRootView.tv_balance_hint.visibility = View.VISIBLE
            mRootView.tv_balance_hint.text = "需要支付￥${diff}，请选择支付方式:"
        } else {
            mRootView.tv_balance_hint.visibility = View.GONE
            payChecked = ""
        }

        // Icons reflect the stored flags, so a local toggle the server rejected shows as
        // unselected again.
        mRootView.iv_funds_select.setImageResource(if (zxkMoneyIsChecked) R.drawable.ic_select_1 else R.drawable.ic_select_0)
        mRootView.iv_rebate_select.setImageResource(if (fleMoneyIsChecked) R.drawable.ic_select_1 else R.drawable.ic_select_0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give an empty order number and type 0.
        orderNumber = arguments?.getString(ARGS_ORDER_NUMBER) ?: ""
        myType = arguments?.getInt(ARGS_TYPE) ?: 0
    }

    /**
     * The status bar is refreshed every time the screen becomes visible. The result query runs
     * only when a web route is configured and toWebPay is 1, and toWebPay is reset first so later
     * visibility changes do not query again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.status_bar_view)
        if (LoginHelper.useMsPayTypeWx() || LoginHelper.useMsPayTypeAli()) {
            if (toWebPay == 1) {
                toWebPay = 0
                fetchPayResultInfo()
            }
        }
    }

    /**
     * Asks ORDER_QUERY_MS_BANK for the web payment status. Only data.status true leads to the
     * order list; false leaves the user on this screen.
     */
    private fun fetchPayResultInfo() {
        RestClient.builder().url(JApi.ORDER_QUERY_MS_BANK)
            .params("order_number", orderNumber)
            .success { response ->
                try {
                    val jsonObject = JSON.parseObject(response)
                    val code = jsonObject.getString("code")
                    if ("200" == code) {
                        val success =
                            jsonObject.getJSONObject("data").getBoolean("status")
                        if (success) {
                            updatePaySuccessUI()
                        }
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {

                }
            }
            .build().post()
    }

    private fun updatePaySuccessUI() {
        // Replaces this screen with the order list created with 0, so going back does not return
        // here.
        supportDelegate.startWithPop(MyOrderParentDelegate.create(0))
    }

    /**
     * Slides horizontally when entering and leaving.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Shows the success toast, then confirms with ORDER_QUERY using the order number and pay
     * source stored in the configurator by the fast pay methods. Only state 1 moves to the order
     * list.
     */
    override fun onPaySuccess() {
        ToastHelper.showOther(proxyActivity.applicationContext, "支付成功")
        RestClient.builder().url(JApi.ORDER_QUERY)
            .params("order_number", ZenriRio.getConfiguration(ConfigKeys.ORDER_NUMBER))
            .params("pay_name", ZenriRio.getConfiguration(ConfigKeys.PAY_SOURCE))
            .success { s ->
                JLogger.e(s)
                try {
                    val jsonObject = JSON.parseObject(s)
                    val code = jsonObject.getString("code")
                    if ("200" == code) {
                        val data = jsonObject.getJSONObject("data")
                        val state = data.getIntValue("state")
                        if (state == 1) { //已付款
                            updatePaySuccessUI()
                        }
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .build().post()
    }

    /**
     * The remaining listener callbacks only show a short toast; none of them navigates or queries
     * again.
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
